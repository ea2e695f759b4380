// Stand-in for ViroCore's light (part of an AR renderer, not rebuilt).
package com.viro.core;

public class Light {
}
