// Stand-in for Vuforia's frame marker (a native AR engine, not rebuilt).
package com.qualcomm.vuforia;

public class Marker {
    private final int mId;
    private final String mName;
    private final Vec2F mSize;

    Marker(int id, String name, Vec2F size) {
        mId = id;
        mName = name;
        mSize = size;
    }
}
