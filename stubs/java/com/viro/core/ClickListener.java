// Stand-in for ViroCore's click listener (part of an AR renderer, not rebuilt).
package com.viro.core;

public interface ClickListener {
    void onClick(int source, Node node, Vector location);

    void onClickState(int source, Node node, ClickState clickState, Vector location);
}
