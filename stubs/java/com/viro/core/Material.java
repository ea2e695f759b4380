// Stand-in for ViroCore's material (part of an AR renderer, not rebuilt).
package com.viro.core;

public class Material {

    /**
     * This stub defines only NONE; ViroCore's BlendMode also has ALPHA and ADD.
     */
    public enum BlendMode {
        NONE
    }

    public enum LightingModel {
        BLINN
    }

    private int mDiffuseColor;
    private Texture mDiffuseTexture;
    private BlendMode mBlendMode;
    private LightingModel mLightingModel;

    public void setDiffuseColor(int color) {
        mDiffuseColor = color;
    }

    public void setDiffuseTexture(Texture texture) {
        mDiffuseTexture = texture;
    }

    public void setBlendMode(BlendMode blendMode) {
        mBlendMode = blendMode;
    }

    public void setLightingModel(LightingModel lightingModel) {
        mLightingModel = lightingModel;
    }
}
