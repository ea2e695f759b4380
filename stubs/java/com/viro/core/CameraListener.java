// Stand-in for ViroCore's camera listener (part of an AR renderer, not rebuilt).
package com.viro.core;

public interface CameraListener {
    void onTransformUpdate(Vector position, Vector rotation, Vector forward);
}
