// Stand-in for ViroCore's quaternion (part of an AR renderer, not rebuilt); the math is real.
package com.viro.core;

public class Quaternion {
    private final float x;
    private final float y;
    private final float z;
    private final float w;

    /** The rotation of Euler angles in radians, applied about X, then Y, then Z. */
    Quaternion(Vector euler) {
        double cx = Math.cos(euler.x / 2), sx = Math.sin(euler.x / 2);
        double cy = Math.cos(euler.y / 2), sy = Math.sin(euler.y / 2);
        double cz = Math.cos(euler.z / 2), sz = Math.sin(euler.z / 2);
        x = (float) (sx * cy * cz - cx * sy * sz);
        y = (float) (cx * sy * cz + sx * cy * sz);
        z = (float) (cx * cy * sz - sx * sy * cz);
        w = (float) (cx * cy * cz + sx * sy * sz);
    }

    /** The vector rotated by this quaternion. */
    public Vector multiply(Vector v) {
        Vector axis = new Vector(x, y, z);
        Vector t = axis.cross(v);
        t = new Vector(2 * t.x, 2 * t.y, 2 * t.z);
        Vector u = axis.cross(t);
        return new Vector(v.x + w * t.x + u.x, v.y + w * t.y + u.y, v.z + w * t.z + u.z);
    }
}
