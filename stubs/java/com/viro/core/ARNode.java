// Stand-in for ViroCore's anchor node (part of an AR renderer, not rebuilt).
package com.viro.core;

public class ARNode extends Node {

    public void detach() {
        removeFromParent();
    }
}
