package com.app.free.studio.libs;

import android.opengl.Matrix;

/**
 * The model-view-projection matrix of the particle scene: a 45 degree perspective seen from
 * z = 5 towards the origin, so the plane z = 0 shows about 4.2 units high.
 */
public class MatrixUtil {
    private static final float[] mvpMatrix = new float[16];

    /**
     * Sets the matrix up for a surface of this size.
     */
    public static void setViewport(int width, int height) {
        // Near 1 and far 10 from the camera at z = 5 keep z from 4 down to -5 in view. The matrix
        // is static and shared.
        float[] projection = new float[16];
        float[] view = new float[16];
        Matrix.perspectiveM(projection, 0, 45f, (float) width / height, 1f, 10f);
        Matrix.setLookAtM(view, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
        // Projection times view, so view is applied to points first.
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, view, 0);
    }

    public static float[] getMvpMatrix() {
        return mvpMatrix;
    }
}
