// Stand-in for ViroCore's box geometry (part of an AR renderer, not rebuilt). Sizes in metres.
package com.viro.core;

public class Box extends Geometry {
    private final float mWidth;
    private final float mHeight;
    private final float mLength;

    public Box(float width, float height, float length) {
        mWidth = width;
        mHeight = height;
        mLength = length;
    }

    public float getHeight() {
        return mHeight;
    }
}
