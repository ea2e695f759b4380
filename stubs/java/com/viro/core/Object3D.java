// Stand-in for ViroCore's 3D object node (part of an AR renderer, not rebuilt).
package com.viro.core;

public class Object3D extends Node {
}
