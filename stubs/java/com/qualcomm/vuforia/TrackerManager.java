// Stand-in for Vuforia's tracker manager (a native AR engine, not rebuilt): one marker tracker
// at a time; initTracker answers null while one is already there.
package com.qualcomm.vuforia;

public class TrackerManager {
    private static final TrackerManager INSTANCE = new TrackerManager();

    private Tracker mMarkerTracker;

    public static TrackerManager getInstance() {
        return INSTANCE;
    }

    public Tracker initTracker(Type type) {
        if (type != MarkerTracker.getClassType() || mMarkerTracker != null) {
            return null;
        }
        mMarkerTracker = new MarkerTracker();
        return mMarkerTracker;
    }

    public Tracker getTracker(Type type) {
        return type == MarkerTracker.getClassType() ? mMarkerTracker : null;
    }

    public boolean deinitTracker(Type type) {
        if (type != MarkerTracker.getClassType() || mMarkerTracker == null) {
            return false;
        }
        mMarkerTracker = null;
        return true;
    }
}
