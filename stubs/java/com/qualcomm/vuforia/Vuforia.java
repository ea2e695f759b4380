// Stand-in for Vuforia (a native AR engine, not rebuilt), as the older CustomImageActivity calls it.
package com.qualcomm.vuforia;

public class Vuforia {

    /** Whether the GL surface needs an alpha channel: no camera image is composited here. */
    public static boolean requiresAlpha() {
        return false;
    }
}
