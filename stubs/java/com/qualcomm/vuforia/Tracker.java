// Stand-in for Vuforia's tracker (a native AR engine, not rebuilt): it only knows whether it runs.
package com.qualcomm.vuforia;

public class Tracker {
    private boolean mStarted;

    public boolean start() {
        mStarted = true;
        return true;
    }

    public boolean stop() {
        mStarted = false;
        return true;
    }
}
