// Stand-in for ViroCore's texture (part of an AR renderer, not rebuilt).
package com.viro.core;

import android.graphics.Bitmap;

public class Texture {

    public enum Format {
        RGBA8
    }

    private final Bitmap mImage;
    private final Format mFormat;

    public Texture(Bitmap image, Format format, boolean sRGB, boolean mipmap) {
        mImage = image;
        mFormat = format;
    }
}
