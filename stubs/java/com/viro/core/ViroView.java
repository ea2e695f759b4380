// Stand-in for ViroCore's view (an AR renderer, not rebuilt): a FrameLayout that holds the
// scene, renders nothing of it, and keeps the device camera's last pose (at the origin looking
// down -Z until moved). moveCamera is the device's part, for tests: it moves the camera and
// tells the camera listener, as the renderer does each frame.
package com.viro.core;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class ViroView extends FrameLayout {
    private ARScene mScene;
    private CameraListener mCameraListener;
    private final Renderer mRenderer = new Renderer();
    private final ViroMediaRecorder mRecorder = new ViroMediaRecorder(this);
    private Vector mCameraPosition = new Vector();
    private Vector mCameraRotation = new Vector();
    private Vector mCameraForward = new Vector(0, 0, -1);

    protected ViroView(Context context) {
        super(context);
    }

    public void setScene(ARScene scene) {
        mScene = scene;
    }

    public ARScene getScene() {
        return mScene;
    }

    public void setCameraListener(CameraListener listener) {
        mCameraListener = listener;
    }

    public Renderer getRenderer() {
        return mRenderer;
    }

    public ViroMediaRecorder getRecorder() {
        return mRecorder;
    }

    public Vector getLastCameraPositionRealtime() {
        return mCameraPosition.copy();
    }

    public Vector getLastCameraRotationEulerRealtime() {
        return mCameraRotation.copy();
    }

    public Vector getLastCameraForwardRealtime() {
        return mCameraForward.copy();
    }

    /** Device: the camera moved to position, with Euler rotation in radians, looking along forward. */
    public void moveCamera(Vector position, Vector rotation, Vector forward) {
        mCameraPosition = position.copy();
        mCameraRotation = rotation.copy();
        mCameraForward = forward.copy();
        if (mCameraListener != null) {
            mCameraListener.onTransformUpdate(position.copy(), rotation.copy(), forward.copy());
        }
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
