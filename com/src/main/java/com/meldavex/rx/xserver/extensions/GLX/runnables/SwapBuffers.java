/*
 * Asks the native GLX layer to swap the front and back buffers of the stored drawable id when the
 * task runs.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public class SwapBuffers extends GLXRunnable {
  private final int drawableID;

  public SwapBuffers(IRXGLX iGLX, int drawableID) {
    super(iGLX);
    this.drawableID = drawableID;
  }

  @Override
  public void internalRun() {
    iGLX.swapBuffers(drawableID);
  }
}
