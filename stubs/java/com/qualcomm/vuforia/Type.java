// Stand-in for Vuforia's tracker type tag (a native AR engine, not rebuilt).
package com.qualcomm.vuforia;

public class Type {
}
