/*
 * Passes the stored swap interval to the native GLX layer when the task runs on the GLX thread.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class SetSwapInterval extends GLXRunnable {
  private final int interval;

  public SetSwapInterval(IRXGLX iGLX, int interval) {
    super(iGLX);
    this.interval = interval;
  }

  @Override
  public void internalRun() {
    iGLX.setSwapInterval(interval);
  }
  
}
