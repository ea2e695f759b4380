// Stand-in for Vuforia's 2D vector (a native AR engine, not rebuilt).
package com.qualcomm.vuforia;

public class Vec2F {
    private final float mX;
    private final float mY;

    public Vec2F(float x, float y) {
        mX = x;
        mY = y;
    }
}
