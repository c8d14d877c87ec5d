/*
 * Checks particle emission two ways: through the renderer, whose private batch is read by
 * reflection after draws spread over real time, and through an emitter writing straight into a
 * small batch. Both read particles from the batch's vertex buffer, one STRIDE-long record per
 * particle with fields at fixed offsets.
 */
package com.app.free.studio.particles;

import static org.junit.Assert.*;

import com.app.free.studio.lockscreen.ParticleRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParticlesTest {

    @Test
    public void rendererEmitsSpreadFallingParticlesEveryHalfSecond() throws Exception {
        ParticleRenderer renderer = new ParticleRenderer(null, 4f, 4.4f, 2f);
        // Two draws in the first half second leave one particle; only after the real 510 ms wait
        // does the third draw add a second, so the count is 2.
        renderer.draw(1);
        renderer.draw(1);
        Thread.sleep(510); // the renderer times itself by the real clock
        renderer.draw(1);
        // The batch is a private field of the renderer, so reflection is the only way the test
        // reaches it.
        ParticleBatch batch = ReflectionHelpers.getField(renderer, "particleSystem");
        assertEquals(2, batch.count);
        float[] p = new float[ParticleBatch.STRIDE], born = new float[2];
        for (int i = 0; i < 2; i++) {
            batch.vertices.position(i * ParticleBatch.STRIDE);
            batch.vertices.get(p);
            // across the 4 wide, 2 deep top at y 2.2, falling within 2.5 degrees, 0.5 to 1 per second
            assertTrue(Math.abs(p[0]) <= 2 && p[1] == 2.2f && Math.abs(p[2]) <= 1);
            assertEquals(0.75, Math.hypot(p[3], p[4]), .25);
            // atan2(vx, -vy) is the angle from straight down, so a vertical fall gives 0.
            assertEquals(0, Math.toDegrees(Math.atan2(p[3], -p[4])), 2.5);
            born[i] = p[ParticleBatch.START_TIME];
            assertTrue(p[ParticleBatch.ROTATE] >= 0 && p[ParticleBatch.ROTATE] < 360);
            assertEquals(1, p[ParticleBatch.COLOR + 1], 0); // green
        }
        assertTrue(born[0] < .5 && born[1] - born[0] >= .5); // seconds since the renderer was made
    }

    @Test
    public void fullBatchReplacesItsOldestParticle() {
        ParticleBatch batch = new ParticleBatch(3, 1, 1);
        // The batch is built with room for three particles and the emit call is given 7 and 4; the
        // test expects the count to stay at three and slot 0's START_TIME to hold 7, the first of
        // those values.
        new Emitter(new ParticleParams(0, 0, 0), new Vector3(0, -1, 0), 0, 0, 0).emit(batch, 7, 4);
        batch.vertices.position(ParticleBatch.START_TIME);
        assertEquals(3, batch.count);
        assertEquals(7, batch.vertices.get(), 0);
    }
}
