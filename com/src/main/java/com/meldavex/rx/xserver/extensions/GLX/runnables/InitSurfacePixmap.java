/*
 * Creates the native surface backing a GLX pixmap and, when that succeeds, allocates the
 * drawable's CPU-side buffer at the pixmap depth.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;

public class InitSurfacePixmap extends InitSurfaceBase {
  private final int pixmapID;
  private final int pixmapDepth;

  
  public InitSurfacePixmap(IRXGLX iGLX, GLXDrawableThreadData threadData, int surfaceAttributesID, int pixmapID, int pixmapDepth) {
    super(iGLX, threadData, surfaceAttributesID);
    
    this.pixmapID = pixmapID; 
    this.pixmapDepth = pixmapDepth;
  }
  
  private boolean hasCorePixmap() {
    // Id 0 means no core pixmap, so internalRun skips creation and the drawable stays unrealized.
    return pixmapID != 0;
  }

  
  @Override
  protected void internalRun() {
    synchronized (threadData) {
      if (hasCorePixmap() && !threadData.isRealized()) {
        int[] iAttr = new int[3];
        try {
          threadData.setRealized(iGLX.createPbuffer(pixmapID, surfaceAttributesID, threadData.getDrawWidth(), threadData.getDrawHeight(), iAttr));
          if (threadData.isRealized()) {
            // Allocated only after creation succeeds, so an unrealized drawable owns no buffer.
            threadData.allocateBuffer(pixmapDepth);
          }
        }
        catch (NullPointerException ex) {
          // The exception is logged without its stack and is not rethrown; realized keeps its last
          // set value.
          GLXExtension.getLogger().warn("exception creating GLX pixmap surface");
        }
      }
    }
  }
}
