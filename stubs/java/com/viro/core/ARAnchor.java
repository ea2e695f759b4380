// Stand-in for ViroCore's AR anchor, a plane the device found (an AR device, not rebuilt).
package com.viro.core;

public class ARAnchor {
    private final Vector mPosition;

    ARAnchor(Vector position) {
        mPosition = position.copy();
    }

    public Vector getPosition() {
        return mPosition.copy();
    }
}
