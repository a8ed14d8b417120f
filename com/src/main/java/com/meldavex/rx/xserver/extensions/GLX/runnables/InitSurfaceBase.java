/*
 * Holds the drawable's thread data and the surface-attributes id shared by the pbuffer, pixmap and
 * window tasks. Each of these locks threadData and creates the native surface only when it is not
 * yet realized.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

public abstract class InitSurfaceBase extends GLXRunnable {
  protected final GLXDrawableThreadData threadData;
  protected final int surfaceAttributesID;

  public InitSurfaceBase(IRXGLX iGLX, GLXDrawableThreadData threadData, int surfaceAttributesID) {
    super(iGLX);

    
    this.threadData = threadData;
    this.surfaceAttributesID = surfaceAttributesID;
  }
}
