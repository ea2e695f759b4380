// Stand-in for the ARCore session (an AR device, not rebuilt): the app only names the type.
package com.google.ar.core;

public class Session {
}
