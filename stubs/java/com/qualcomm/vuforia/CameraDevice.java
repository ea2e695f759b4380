// Stand-in for Vuforia's camera device (a device, not rebuilt): it keeps the focus mode asked for.
package com.qualcomm.vuforia;

public class CameraDevice {

    public static final class CAMERA {
        public static final int CAMERA_DEFAULT = 0;
    }

    public static final class FOCUS_MODE {
        public static final int FOCUS_MODE_CONTINUOUSAUTO = 1;
    }

    private static final CameraDevice INSTANCE = new CameraDevice();

    private int mFocusMode;

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    public boolean setFocusMode(int focusMode) {
        mFocusMode = focusMode;
        return true;
    }
}
