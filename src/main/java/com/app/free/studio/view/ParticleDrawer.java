/*
 * Animates a field of small star sprites that drift down the screen, each cut from one sprite
 * sheet of eight frames. The constructor loads the sheet, picks a density scale, slices the sheet
 * into frame rectangles and seeds particleCount particles across the whole screen. Each draw call
 * renders every particle translated, rotated and scaled, and moves it by its speed when running. A
 * particle past the bottom or right edge is sent back above the top with fresh random values. The
 * particle list, sprite and frame rectangles are shared by init, draw and spawn, and recycle
 * releases the bitmap.
 */
package com.app.free.studio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.LockSettings;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleDrawer implements Effect {
	private int baseSpeed;
	private int frameDelay;
	private int maxDrift;
	private int particleCount;
	private int screenHeight;
	private int screenWidth;

	private float scale;

	private Bitmap sprite;
	private Rect srcRect;
	private Rect dstRect;

	private ArrayList<Particle> particles;
	/**
	 * Particles to drop are gathered here during the draw loop and removed after it, so the list
	 * is not changed while it is being iterated.
	 */
	private ArrayList<Particle> deadParticles;
	/**
	 * Source rectangles for the eight sheet frames, indexed by Particle.frameIndex.
	 */
	private ArrayList<Rect> STAR_SPRITE_RECTS;
	private Random random;

	/**
	 * The particleCount argument replaces the default of 80 before init runs, so init seeds
	 * exactly that many particles.
	 */
	public ParticleDrawer(Context context, int particleCount) {
		this.random = new Random();
		this.particleCount = 80;
		this.maxDrift = 2;
		this.baseSpeed = 2;
		this.scale = 1;
		this.particles = new ArrayList<Particle>();
		this.deadParticles = new ArrayList<Particle>();
		this.srcRect = new Rect();
		this.dstRect = new Rect();
		this.STAR_SPRITE_RECTS = new ArrayList<Rect>();
		this.particleCount = particleCount;
		this.init(context);
	}

	public final void setSize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	/**
	 * The screen size must be set before seeding, because spawn draws random positions with
	 * nextInt over the width and height.
	 */
	private void init(Context context) {
		try {
			frameDelay = 20;
			screenWidth = LockSettings.getScreenWidth(context);
			screenHeight = LockSettings.getScreenHeight(context);
			context.getResources();
			sprite = LockSettings.loadBitmap(context, "text2.dat");
			final DisplayMetrics metrics = new DisplayMetrics();
			final WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(metrics);
			// Scale follows density bucket; other densities keep 1.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				scale = 0.75f;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				scale = 1.0f;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				scale = 1.5f;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				scale = 2.0f;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				scale = 3.0f;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				scale = 4.0f;
				break;
			}
			// sprite sheet holds 4 columns by 2 rows of frames
			for (int i = 0; i < 8; ++i) {
				this.srcRect = new Rect();
				this.srcRect.left = this.sprite.getWidth() / 4 * (i % 4);
				this.srcRect.right = this.sprite.getWidth() / 4 + this.sprite.getWidth() / 4 * (i % 4);
				this.srcRect.top = ((i >= 4) ? (this.sprite.getHeight() / 2) : 0);
				this.srcRect.bottom = ((i >= 4) ? this.sprite.getHeight() : (this.sprite.getHeight() / 2));
				this.STAR_SPRITE_RECTS.add(this.srcRect);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Even indices flip the sign of the horizontal drift so particles spread both ways. With
		// maxDrift 2 the drift magnitude is 0 or 1, and with baseSpeed 2 the fall speed is 2 or 3.
		for (int i = 0; i < this.particleCount; ++i) {
			float speedx = this.random.nextInt(this.maxDrift);
			if (i % 2 == 0) {
				speedx = -speedx;
			}
			this.spawn(null, speedx, this.baseSpeed + this.random.nextInt(this.baseSpeed), true);
		}
		// Left and top stay 0, so each sprite is drawn at the translated origin and rotates about
		// its top-left corner.
		this.dstRect.left = 0;
		this.dstRect.top = 0;
	}

	@Override
	public final void draw(final Canvas canvas, final boolean running, final Paint paint) {
		try {
			if (this.sprite == null || this.sprite.isRecycled()) {
				return;
			}
			for (final Particle point : this.particles) {
				final float x = point.x;
				final float y = point.y;
				canvas.save();
				canvas.translate(x, y);
				canvas.rotate(point.rotation);
				// The destination size is one frame scaled by the particle's scale. A 100x100
				// frame at particle scale 0.45 is drawn 45x45.
				this.dstRect.right = this.dstRect.left + (int) (this.sprite.getWidth() / 4 * point.scale);
				this.dstRect.bottom = this.dstRect.top + (int) (this.sprite.getHeight() / 2 * point.scale);
				canvas.drawBitmap(this.sprite, this.STAR_SPRITE_RECTS.get(point.frameIndex), this.dstRect, paint);
				canvas.restore();
				if (running) {
					point.x += point.speedX;
					point.y += point.speedY;
				}
				// The bounds test uses the position from before this frame's move, with a margin
				// of one frame size past the bottom and right edges.
				if (y < this.screenHeight + this.sprite.getHeight() / 2 && x < this.screenWidth + this.sprite.getWidth() / 4) {
					continue;
				}
				if (point.reused) {
					float speedx = this.random.nextInt(this.maxDrift);
					if (y % 2.0f == 0.0f) {
						speedx = -speedx;
					}
					this.spawn(point, speedx, this.baseSpeed + this.random.nextInt(this.baseSpeed), false);
				} else {
					this.deadParticles.add(point);
				}
			}
			if (this.deadParticles.size() > 0) {
				this.particles.removeAll(this.deadParticles);
				this.deadParticles.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With add true, a new particle is made, placed anywhere on screen and appended. With add
	 * false, the given particle is reset in place and restarted just above the top.
	 */
	private void spawn(Particle particle, final float speedX, final float speedY, final boolean add) {
		if (add) {
			particle = new Particle();
		}
		// The size factor is clamped to at least 0.6, halved, then multiplied by the density
		// scale. A draw of 0.3 becomes 0.6, then 0.3, then 0.45 at scale 1.5.
		particle.scale = this.random.nextFloat();
		if (particle.scale < 0.6f) {
			particle.scale = 0.6f;
		}
		particle.scale = particle.scale / 2.0f * this.scale;
		particle.reused = true;
		particle.rotation = this.random.nextInt(360);
		particle.speedX = speedX;
		particle.speedY = speedY;
		particle.frameIndex = this.random.nextInt(this.STAR_SPRITE_RECTS.size());
		particle.x = this.random.nextInt(this.screenWidth);
		if (add) {
			particle.y = this.random.nextInt(this.screenHeight);
		} else {
			// The particle starts from half a frame height up to 49 more pixels above the top, so
			// it slides into view.
			particle.y = -this.random.nextInt(50) - this.sprite.getHeight() / 2;
		}
		final int sz = 30;
		this.random.nextInt(sz);
		if (add) {
			this.particles.add(particle);
		}
	}

	@Override
	public final int getFrameDelay() {
		return this.frameDelay;
	}

	@Override
	public final void recycle() {
		try {
			this.particles = null;
			if (this.sprite != null && !this.sprite.isRecycled()) {
				this.sprite.recycle();
				this.sprite = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final class Particle {
		boolean reused;
		int frameIndex;
		int rotation;
		float scale;
		float speedX;
		float speedY;
		float x;
		float y;
	}
}
