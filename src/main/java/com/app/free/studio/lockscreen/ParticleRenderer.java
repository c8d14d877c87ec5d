/*
 * Draws a growing set of particles with one GLES 2.0 shader program. The program and its uniform
 * and attribute locations are fetched once, while the object is built, so construction must happen
 * on a thread with a current GL context. Each draw call may emit one new particle into the
 * ParticleBatch, then sets the matrix, time, height, ratio and texture uniforms, and lets the
 * batch bind its attributes and draw. The shader receives the seconds elapsed since construction
 * along with each particle's start time.
 */
package com.app.free.studio.lockscreen;

import android.graphics.Color;
import android.opengl.GLES20;

import com.app.free.studio.libs.GLContext;
import com.app.free.studio.libs.MatrixUtil;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.Utils;
import com.app.free.studio.particles.Emitter;
import com.app.free.studio.particles.ParticleBatch;
import com.app.free.studio.particles.ParticleParams;
import com.app.free.studio.particles.Vector3;

public final class ParticleRenderer
{
  private float ratio;
  private long startNanos;
  /**
   * Caps the total number of emissions over the object's life; emittedCount never decreases, so
   * once 30 particles exist no more are added.
   */
  private int maxParticles = 30;
  
  private long now;
  private long lastEmitTime = 0;
  private int emittedCount = 0;
  private Emitter emitter;
  private ParticleBatch particleSystem;
  private float height;
  
  /**
   * Field initializers run before the constructor body, so these GL calls happen at construction.
   */
  private int program = Utils.createProgram(Native.getStParVi(), Native.getStParFi());
  private int mvpMatrixLocation = GLES20.glGetUniformLocation(program, "uMVPMatrix");
  private int timeLocation = GLES20.glGetUniformLocation(program, "u_Time");
  private int heightLocation = GLES20.glGetUniformLocation(program, "u_Height");
  private int textureLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");
  private int ratioLocation = GLES20.glGetUniformLocation(program, "u_Ratio");
  private int positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
  private int initPosLocation = GLES20.glGetAttribLocation(program, "a_InitPos");
  private int rotateLocation = GLES20.glGetAttribLocation(program, "a_Rotate");
  private int startTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
  private int texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoor");
  
  /**
   * Sent to u_Ratio on each draw; it stays 0 until set.
   */
  public final void setRatio(float ratio) { this.ratio = ratio; }

  public ParticleRenderer(GLContext glContext, float width, float height, float depth)
  {
    this.height = height;
    particleSystem = new ParticleBatch(maxParticles, width, depth);
    startNanos = System.nanoTime();
    // The emitter settings are fixed here, including a green color; each emit adds a particle
    // stamped with the current shader time.
    emitter = new Emitter(new ParticleParams(0.0F, 2.2F, 0.0F), new Vector3(0.0F, -0.5F, 0.0F), Color.rgb(25, 255, 25), 5.0F, 1.0F);
  }

  public final void draw(int textureId) {
    // Time in seconds since construction is the shader time base, so a particle emitted at time
    // elapsedSeconds animates relative to it.
    float elapsedSeconds = (float)(System.nanoTime() - startNanos) / 1.0E9F;
    // Emit one particle at most every 500 ms until the maximum is reached.
    if (emittedCount < maxParticles)
    {
      now = System.currentTimeMillis();
      // lastEmitTime starts at 0, so the first draw emits at once. Example: with frames every 16
      // ms, a particle follows roughly every 32nd frame, and all 30 exist after about 15 s.
      if (now - lastEmitTime > 500L)
      {
        lastEmitTime = now;
        emitter.emit(particleSystem, elapsedSeconds, 1);
        emittedCount += 1;
      }
    }
    
    GLES20.glUseProgram(program);
    
    // Takes the shared MVP matrix from MatrixUtil on every draw, so camera changes made elsewhere
    // apply at once.
    float[] mvpMatrix = MatrixUtil.getMvpMatrix();
    
    GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
    
    GLES20.glUniform1f(timeLocation, elapsedSeconds);
    
    GLES20.glUniform1f(heightLocation, this.height);
    
    GLES20.glUniform1f(ratioLocation, this.ratio);
    
    // The texture is bound to unit 0, and u_TextureUnit is set to 0 to match.
    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    
    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    
    GLES20.glUniform1i(textureLocation, 0);
    
    // The locations are passed in the order the batch expects: position, start time, texture
    // coordinate, rotation and initial position.
    particleSystem.bindAttributes(positionLocation, startTimeLocation, texCoordLocation, rotateLocation, initPosLocation);
    
    particleSystem.draw();
  }
}
