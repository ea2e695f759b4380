// Stand-in for ViroCore's renderer (an AR renderer, not rebuilt): its camera's field of view,
// fixed at 60 degrees.
package com.viro.core;

public class Renderer {

    public float getFieldOfView() {
        return 60f;
    }
}
