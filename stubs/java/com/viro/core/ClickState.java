// Stand-in for ViroCore's click state (part of an AR renderer, not rebuilt).
package com.viro.core;

public enum ClickState {
    CLICK_DOWN,
    CLICK_UP
}
