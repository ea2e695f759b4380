/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.Ixrizo;

public final class Manifest {
    public final static class permission {
        public static final java.lang.String C2D_MESSAGE = "com.Ixrizo.permission.C2D_MESSAGE";
    }

}
