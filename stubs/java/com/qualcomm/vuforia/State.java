// Stand-in for Vuforia's per-frame tracking state (a native AR engine, not rebuilt).
package com.qualcomm.vuforia;

public class State {
}
