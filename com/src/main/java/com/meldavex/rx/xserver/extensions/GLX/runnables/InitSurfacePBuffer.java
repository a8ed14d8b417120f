/*
 * Creates a native pbuffer for a drawable on the GLX thread, at most once.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

public class InitSurfacePBuffer extends InitSurfaceBase {
  private final int pbufferID;

  public InitSurfacePBuffer(IRXGLX iGLX, GLXDrawableThreadData threadData, int surfaceAttributesID, int pbufferID) {
    super(iGLX, threadData, surfaceAttributesID);
    
    this.pbufferID = pbufferID; 
  }
  
  @Override
  protected void internalRun() {

    // Locking threadData makes the realized check and set one step, so a second run sees the
    // surface realized and creates nothing.
    synchronized (threadData) {
      if (!threadData.isRealized()) {
        int[] iAttr = new int[3];
        // Realized becomes true only if createPbuffer succeeds; no CPU-side buffer is allocated
        // here.
        threadData.setRealized(iGLX.createPbuffer(pbufferID, surfaceAttributesID, threadData.getDrawWidth(), threadData.getDrawHeight(), iAttr));
      }
    }
  }

}
