/*
 * loadTextureFromOnline downloads and decodes an image and copies its pixels into a direct buffer.
 * FrameMarkerRenderer later uploads mData as RGBA of mWidth by mHeight and writes the GL name it
 * generates into mTextureID.
 */
package com.ObreVex.Pixels.AR;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An image in RGBA bytes, ready to hand to OpenGL.
 */
public class Texture
{
    public int mWidth;
    public int mHeight;
    public ByteBuffer mData;
    public int[] mTextureID = new int[1];

    /** Downloads the image at url; answers null when it can't be read. */
    public static Texture loadTextureFromOnline(String url)
    {
        try
        {
            InputStream in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null)
                return null;
            Texture texture = new Texture();
            texture.mWidth = bitmap.getWidth();
            texture.mHeight = bitmap.getHeight();
            // Four bytes per pixel: a 100 x 50 image takes 20000 bytes.
            texture.mData = ByteBuffer.allocateDirect(texture.mWidth * texture.mHeight * 4)
                    .order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(texture.mData);
            // The copy leaves the position at the end, and GL reads from the current position.
            texture.mData.rewind();
            return texture;
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
