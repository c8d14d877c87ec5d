/*
 * An immutable x, y, z triple, read by Emitter as a direction and by ParticleParams as a point.
 */
package com.app.free.studio.particles;

/**
 * A direction in particle space.
 */
public class Vector3 {
    /**
     * These are package-private and final, so the particle classes read them directly and nothing
     * changes them.
     */
    final float x;
    final float y;
    final float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
