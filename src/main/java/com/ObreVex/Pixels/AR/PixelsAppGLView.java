package com.ObreVex.Pixels.AR;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * The OpenGL ES 2 surface that the AR renderer draws on.
 */
public class PixelsAppGLView extends GLSurfaceView
{
    public PixelsAppGLView(Context context)
    {
        super(context);
    }

    /** A translucent surface gets an alpha channel so that what is below shows through. */
    public void init(boolean translucent, int depth, int stencil)
    {
        if (translucent)
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLContextClientVersion(2);
        if (translucent)
            setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        else
            setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
    }
}
