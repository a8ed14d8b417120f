/*
 * Base for tasks run on the GLX thread: run delegates to internalRun and logs any Exception
 * instead of letting it escape. Throwables that are not Exceptions still propagate.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;

public abstract class GLXRunnable implements Runnable {

  protected final IRXGLX iGLX;

  public GLXRunnable(IRXGLX iGLX) {
    this.iGLX = iGLX;
  }
  
  @Override
  public final void run() {
    try {
      internalRun();
    }
    catch (Exception ex) {
      GLXExtension.getLogger().error("GLX runnable failed with exception", ex);
    }
  }
  
  protected abstract void internalRun();
}
