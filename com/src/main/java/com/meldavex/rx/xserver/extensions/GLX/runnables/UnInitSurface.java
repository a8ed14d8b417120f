/*
 * Tears down a drawable's native surface and CPU-side buffer if it was realized, and records in
 * result whether it was, for isResult.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

import java.util.concurrent.atomic.AtomicBoolean;

public class UnInitSurface extends GLXRunnable {
  protected final GLXDrawableThreadData threadData;
  protected final int drawableID;
  /**
   * An AtomicBoolean, so a value set on the GLX thread is visible to the thread that calls
   * isResult.
   */
  protected final AtomicBoolean result;

  public UnInitSurface(IRXGLX iGLX, GLXDrawableThreadData threadData, int drawableID) {
    super(iGLX);
    this.threadData = threadData;
    this.drawableID = drawableID;
    result = new AtomicBoolean(false);
  }

  public boolean isResult() {
    return result.get();
  }

  @Override
  public void internalRun() {
    result.set(threadData.isRealized());
    if (isResult()) {
      iGLX.destroyPbuffer(drawableID);

      threadData.deleteBuffer();
      
      // Clearing realized lets an init task create the surface again.
      threadData.setRealized(false);
    }
  }

}
