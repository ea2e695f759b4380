// Stand-in for Vuforia's frame-marker tracker (a native AR engine, not rebuilt).
package com.qualcomm.vuforia;

import java.util.ArrayList;
import java.util.List;

public class MarkerTracker extends Tracker {
    private static final Type CLASS_TYPE = new Type();

    private final List<Marker> mMarkers = new ArrayList<Marker>();

    public static Type getClassType() {
        return CLASS_TYPE;
    }

    public Marker createFrameMarker(int markerId, String name, Vec2F size) {
        Marker marker = new Marker(markerId, name, size);
        mMarkers.add(marker);
        return marker;
    }
}
