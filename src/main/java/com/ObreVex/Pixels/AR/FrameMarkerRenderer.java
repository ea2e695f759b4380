/*
 * GLSurfaceView calls it on its GL thread: onSurfaceCreated builds the textured-quad program,
 * onSurfaceChanged stores the viewport aspect, and onDrawFrame clears the frame and then draws the
 * first texture while mIsActive is set. setTextures only swaps the vector and clears
 * mTextureUploaded. The upload, and the deletion of the previous GL texture, therefore happen on
 * the next frame, on the GL thread.
 */
package com.ObreVex.Pixels.AR;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.ObreVex.Pixels.CustomImageActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the custom image over the camera picture: a quad of the image's aspect ratio, scaled by
 * the chosen size and moved by the drag offset that CustomImageActivity keeps (xFin, yFin).
 */
public class FrameMarkerRenderer implements GLSurfaceView.Renderer
{
    /**
     * Every vertex is shifted by the offset uniform, so dragging the image changes one uniform
     * rather than the vertex data.
     */
    private static final String VERTEX_SHADER = "attribute vec4 vertexPosition;"
            + "attribute vec2 vertexTexCoord;varying vec2 texCoord;"
            + "uniform vec2 offset;void main(){texCoord=vertexTexCoord;"
            + "gl_Position=vertexPosition+vec4(offset,0.0,0.0);}";
    private static final String FRAGMENT_SHADER = "precision mediump float;"
            + "varying vec2 texCoord;uniform sampler2D texSampler2D;"
            + "void main(){gl_FragColor=texture2D(texSampler2D,texCoord);}";
    /**
     * Paired with the strip order bottom-left, bottom-right, top-left, top-right: t is 0 at the
     * top, where glTexImage2D puts the bitmap's first row, so the image shows upright.
     */
    private static final float[] TEX_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    public boolean mIsActive = false;
    private final CustomImageActivity mActivity;
    private final float mRatio;
    /**
     * Width of the quad in clip units, where the screen spans 2: a value of 1 covers half the
     * surface width, and 2 covers all of it.
     */
    private final float mSizing;
    private Vector<Texture> mTextures;
    /**
     * False means the first texture still has to go to GL; setTextures and a new surface both
     * clear it.
     */
    private boolean mTextureUploaded = false;
    private int mUploadedTextureID = 0;
    private int mProgram;
    private float mAspect = 1.0F;

    public FrameMarkerRenderer(CustomImageActivity activity, PixelsAppSession session, float ratio,
                               float sizing)
    {
        mActivity = activity;
        mRatio = ratio;
        mSizing = sizing;
    }

    /** The first texture is drawn; a new set is uploaded on the next frame. */
    public void setTextures(Vector<Texture> textures)
    {
        mTextures = textures;
        mTextureUploaded = false;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        // A new surface comes with a new GL context in which the old texture name no longer
        // exists, so the name is forgotten rather than deleted.
        mTextureUploaded = false;
        mUploadedTextureID = 0;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);
        mAspect = height == 0 ? 1.0F : (float) width / height;
    }

    @Override
    public void onDrawFrame(GL10 unused)
    {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // With nothing to draw, the frame stays cleared to fully transparent.
        if (!mIsActive || mTextures == null || mTextures.isEmpty() || mTextures.get(0) == null)
            return;
        Texture texture = mTextures.get(0);
        if (!mTextureUploaded)
        {
            if (mUploadedTextureID != 0)
                GLES20.glDeleteTextures(1, new int[] {mUploadedTextureID}, 0);
            // The generated name is written into the Texture's own array, which the draw below
            // binds.
            GLES20.glGenTextures(1, texture.mTextureID, 0);
            mUploadedTextureID = texture.mTextureID[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, texture.mWidth,
                    texture.mHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.mData);
            mTextureUploaded = true;
        }
        // Half width and height in screen units: the image keeps its ratio (height / width).
        float halfWidth = 0.5F * mSizing;
        // Clip units are stretched to the surface, so the height is scaled by width / height to
        // keep the image's ratio in pixels. For sizing 1 and ratio 1.5 on a 1080 x 1920 surface,
        // halfWidth 0.5 is 270 px and halfHeight 0.421875 is 405 px, and 405 / 270 = 1.5.
        float halfHeight = halfWidth * mRatio * mAspect;
        float[] vertices = {-halfWidth, -halfHeight, 0, halfWidth, -halfHeight, 0,
                -halfWidth, halfHeight, 0, halfWidth, halfHeight, 0};
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "vertexPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "vertexTexCoord");
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, buffer(vertices));
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, buffer(TEX_COORDS));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        // The drag offset is divided by 100 to get clip units, and y is negated because it grows
        // downward on screen but upward in clip space. An xFin of 50 moves the image a quarter of
        // the surface width to the right.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "offset"),
                CustomImageActivity.xFin / 100.0F, -CustomImageActivity.yFin / 100.0F);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.mTextureID[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        mActivity.onQCARUpdate(null);
    }

    private static int loadShader(int type, String source)
    {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer buffer(float[] values)
    {
        // Four bytes per float, direct and in native order, because glVertexAttribPointer reads
        // this memory itself.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
