package com.app.free.studio.particles;

/**
 * The point in particle space that an emitter sends its particles from.
 */
public class ParticleParams extends Vector3 {
    /**
     * Being a Vector3, its x, y and z are read directly by ParticleBatch.add.
     */
    public ParticleParams(float x, float y, float z) {
        super(x, y, z);
    }
}
