/*
 * Carries a buffer value as a GLX task, run through the logging wrapper of GLXRunnable.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class ReleaseTexImageEXT extends GLXRunnable {
  private final int buffer;

  public ReleaseTexImageEXT(IRXGLX iGLX, int buffer) {
    super(iGLX);
    this.buffer = buffer;
  }

  @Override
  protected void internalRun() {
  }
  
}
