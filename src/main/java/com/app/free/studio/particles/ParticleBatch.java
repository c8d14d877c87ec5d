package com.app.free.studio.particles;

import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * Up to a fixed number of point particles in one interleaved vertex buffer; when it is full the
 * oldest particle is replaced. Per particle, in floats:
 * start point (3, a_InitPos): the emit point spread across the batch's width (x) and depth (z);
 * direction (3, a_Position): its travel per second from the start point;
 * start time (1, a_ParticleStartTime); rotation in degrees (1, a_Rotate);
 * sprite cell (2, aTexCoor): top-left corner of its cell in the 4 x 2 sprite sheet;
 * colour (3): r, g, b, kept with the particle but bound to nothing, as the program takes no colour.
 */
public class ParticleBatch {
    /**
     * 3 + 3 + 1 + 1 + 2 + 3 = 13 floats, which is 52 bytes per particle.
     */
    static final int STRIDE = 13;
    static final int DIRECTION = 3;
    static final int START_TIME = 6;
    static final int ROTATE = 7;
    static final int TEX_COORD = 8;
    static final int COLOR = 10;

    final FloatBuffer vertices;
    final int maxParticles;
    int count;
    private int next;
    private final float width;
    private final float depth;
    private final Random random = new Random();

    public ParticleBatch(int maxParticles, float width, float depth) {
        this.maxParticles = maxParticles;
        this.width = width;
        this.depth = depth;
        // GL reads the vertex data straight from a direct buffer in native byte order.
        this.vertices = ByteBuffer.allocateDirect(maxParticles * STRIDE * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    void add(ParticleParams from, float dx, float dy, float dz, int color, float rotate, float startTime) {
        // Cells follow the slot order 0 to 7. For example, cell 5 is column 1, row 1, giving a
        // corner at (0.25, 0.5).
        int cell = next % 8;
        // Slot next is overwritten; once the batch is full, that slot holds the oldest particle.
        vertices.position(next * STRIDE);
        vertices.put(new float[] {
                from.x + (random.nextFloat() - 0.5f) * width, from.y, from.z + (random.nextFloat() - 0.5f) * depth,
                dx, dy, dz, startTime, rotate, (cell % 4) / 4f, (cell / 4) / 2f,
                Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f});
        // count stops at maxParticles. Slots fill in order from 0, so the first count slots are
        // always filled.
        next = (next + 1) % maxParticles;
        if (count < maxParticles) {
            count++;
        }
    }

    /**
     * Points the five attribute locations at the particles' data.
     */
    public void bindAttributes(int position, int startTime, int texCoord, int rotate, int initPos) {
        bind(initPos, 0, 3);
        bind(position, DIRECTION, 3);
        bind(startTime, START_TIME, 1);
        bind(rotate, ROTATE, 1);
        bind(texCoord, TEX_COORD, 2);
    }

    private void bind(int location, int offset, int size) {
        // glVertexAttribPointer starts reading at the buffer's position, so this sets each
        // attribute's float offset. The stride is given in bytes. add sets its own position before
        // it writes.
        vertices.position(offset);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, STRIDE * 4, vertices);
        GLES20.glEnableVertexAttribArray(location);
    }

    public void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count);
    }
}
