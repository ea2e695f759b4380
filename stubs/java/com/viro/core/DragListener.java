// Stand-in for ViroCore's drag listener (part of an AR renderer, not rebuilt).
package com.viro.core;

public interface DragListener {
    void onDrag(int source, Node node, Vector worldLocation, Vector localLocation);
}
