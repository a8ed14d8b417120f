/*
 * Creates the native surface for a GLX window drawable and allocates its CPU-side buffer at the
 * window depth when creation succeeds.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

public class InitSurfaceWindow extends InitSurfaceBase {
  private final int windowID;
  private final int windowDepth;

  public InitSurfaceWindow(IRXGLX iGLX, GLXDrawableThreadData threadData, int surfaceAttributesID, int windowID, int windowDepth) {
    super(iGLX, threadData, surfaceAttributesID);
    
    this.windowID = windowID; 
    this.windowDepth = windowDepth;
  }
  
  @Override
  protected void internalRun() {
    
    synchronized (threadData) {
      if (!threadData.isRealized()) {
        int[] iAttr = new int[3];
        try {
          threadData.setRealized(iGLX.createPbuffer(windowID, surfaceAttributesID, threadData.getDrawWidth(), threadData.getDrawHeight(), iAttr));
          if (threadData.isRealized()) {
            threadData.allocateBuffer(windowDepth);
          }
          else {
            // A failure is only logged, at level 8, with the window id in hex, e.g. 2a for id 42.
            // A later run retries because realized stays false.
            GLXExtension.log(8, "initSurface(): " + Integer.toHexString(windowID) + " was not created");
          }
        }
        catch (NullPointerException ex) {
          // Logged and swallowed, so the GLX thread carries on; realized keeps its last set value.
          GLXExtension.getLogger().warn("exception creating GLX window surface");
        }
      }
    }
  }
}
