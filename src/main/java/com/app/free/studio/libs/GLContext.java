package com.app.free.studio.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.app.free.studio.effect.TouchSound;
import com.app.free.studio.lockscreen.LockEventListener;
import com.app.free.studio.lockscreen.LockSettings;
import com.app.free.studio.lockscreen.ParticleRenderer;
import com.app.free.studio.view.LockManagerView;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Translucent GL surface over the live wallpaper that draws the falling particle stream. With
 * ripples enabled and active, touches play the drop and water sounds like the water view.
 */
public class GLContext extends GLSurfaceView implements LockEventListener {
    final ParticleStream stream = new ParticleStream();
    private final Context context;
    private LockManagerView lockView;
    private boolean active;
    private boolean rippleEnabled = true;
    /**
     * Volatile because it is set from the UI thread and read on the GL thread in onDrawFrame.
     */
    private volatile float effectAlpha = 1f;
    private final TouchSound touchSound = new TouchSound();

    public GLContext(Context context) {
        super(context);
        this.context = context;
        setEGLContextClientVersion(2);
        // 8 bits per channel, alpha included, so the surface can be translucent; 16-bit depth, no
        // stencil.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // A translucent surface lets the wallpaper show through the cleared pixels.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setRenderer(stream);
    }

    /**
     * Builds the particle renderer and its texture on the GL thread and draws it every frame.
     */
    class ParticleStream implements Renderer {
        ParticleRenderer particles;
        private int textureId;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Clears to fully transparent.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glEnable(GLES20.GL_BLEND);
            try {
                // If loading fails, textureId keeps its previous value.
                textureId = loadTexture();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A new surface brings a new GL context, so the renderer is built again in
            // onSurfaceChanged.
            particles = null;
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            MatrixUtil.setViewport(width, height);
            // For example, 1080 by 1920 gives 0.5625, a stream about 2.36 wide.
            float ratio = (float) width / height;
            if (particles == null) {
                // The plane z = 0 shows 4.2 high and 4.2 * ratio wide: the particles start at
                // y = 2.2, just above it, across its width and 2 deep, and fall 4.4 to below it.
                particles = new ParticleRenderer(GLContext.this, 4.2f * ratio, 4.4f, 2f);
            }
            particles.setRatio(ratio);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            // The sprite is premultiplied; the constant alpha fades the whole stream.
            GLES20.glBlendColor(0f, 0f, 0f, effectAlpha);
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            particles.draw(textureId);
        }

        private int loadTexture() throws IOException {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            // Linear filtering and edge clamping, so the scaled sprite does not wrap at its
            // borders.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            Bitmap sprite = LockSettings.loadBitmap(context, "text2.dat");
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, sprite, 0);
            // The pixels are on the GPU after texImage2D, so the bitmap can go.
            sprite.recycle();
            return ids[0];
        }
    }

    /**
     * Alpha (0..1) of the particle stream, following the wallpaper's fade.
     */
    public void setEffectAlpha(float alpha) {
        effectAlpha = alpha;
    }

    public void setRippleEnabled(boolean enabled) {
        rippleEnabled = enabled;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Stops drawing while the screen is off; the EGL context is kept.
     */
    @Override
    public void reset() {
        // reset and release pair as pause and resume of the GL thread.
        onPause();
    }

    /**
     * The particle stream has one style.
     */
    @Override
    public void setStyle(int style) {
    }

    @Override
    public void attachView(LockManagerView view) {
        lockView = view;
    }

    @Override
    public void handleTouch(MotionEvent event) {
        if (rippleEnabled && active) {
            touchSound.play(lockView, event);
        }
    }

    /**
     * Draws again when the screen is back on.
     */
    @Override
    public void release() {
        onResume();
    }
}
