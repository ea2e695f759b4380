// Stand-in for ViroCore's vector (part of an AR renderer, not rebuilt); the math is real.
package com.viro.core;

public class Vector {
    public float x;
    public float y;
    public float z;

    public Vector() {
    }

    public Vector(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float dot(Vector other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public Vector cross(Vector other) {
        return new Vector(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /**
     * Casts a ray from rayOrigin along this direction onto the plane through planePoint with
     * normal planeNormal. On a hit in front of the origin, writes the point into intersection
     * and returns true; a ray parallel to the plane or pointing away from it misses.
     */
    public boolean rayIntersectPlane(Vector planePoint, Vector planeNormal, Vector rayOrigin, Vector intersection) {
        float denominator = planeNormal.dot(this);
        if (Math.abs(denominator) < 1e-6f) {
            return false;
        }
        Vector toPlane = new Vector(planePoint.x - rayOrigin.x, planePoint.y - rayOrigin.y, planePoint.z - rayOrigin.z);
        float t = planeNormal.dot(toPlane) / denominator;
        if (t < 0) {
            return false;
        }
        intersection.x = rayOrigin.x + t * x;
        intersection.y = rayOrigin.y + t * y;
        intersection.z = rayOrigin.z + t * z;
        return true;
    }

    Vector copy() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
