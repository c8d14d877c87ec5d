package com.app.free.studio.particles;

import java.util.Random;

/**
 * Sends particles from one point along a direction, each turned by up to half the angle variance
 * (degrees, in the x-y plane) either way and sped up by up to the speed variance.
 */
public class Emitter {
    private final ParticleParams position;
    private final Vector3 direction;
    private final int color;
    private final float angleVariance;
    private final float speedVariance;
    private final Random random = new Random();

    public Emitter(ParticleParams position, Vector3 direction, int color, float angleVariance, float speedVariance) {
        this.position = position;
        this.direction = direction;
        this.color = color;
        this.angleVariance = angleVariance;
        this.speedVariance = speedVariance;
    }

    /**
     * Adds count particles to the batch, born at time (seconds), each with a random rotation.
     */
    public void emit(ParticleBatch batch, float time, int count) {
        for (int i = 0; i < count; i++) {
            // nextFloat is in [0, 1), so the turn lies in [-variance/2, variance/2) degrees.
            double angle = Math.toRadians((random.nextFloat() - 0.5f) * angleVariance);
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // The speed factor lies in [1, 1 + speedVariance).
            float speed = 1f + random.nextFloat() * speedVariance;
            // Turns the direction about the z axis and leaves z only scaled. For example, (0, 1,
            // 0) turned by 90 degrees becomes (-1, 0, 0).
            batch.add(position, (direction.x * cos - direction.y * sin) * speed,
                    (direction.x * sin + direction.y * cos) * speed, direction.z * speed, color,
                    random.nextFloat() * 360f, time);
        }
    }
}
