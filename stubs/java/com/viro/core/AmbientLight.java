// Stand-in for ViroCore's ambient light (part of an AR renderer, not rebuilt).
package com.viro.core;

public class AmbientLight extends Light {
    private final long mColor;
    private final float mIntensity;

    public AmbientLight(long color, float intensity) {
        mColor = color;
        mIntensity = intensity;
    }
}
