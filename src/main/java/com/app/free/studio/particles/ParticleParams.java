package com.app.free.studio.particles;

/**
 * The point in particle space that an emitter sends its particles from.
 */
public class ParticleParams {
    final float x;
    final float y;
    final float z;

    public ParticleParams(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
