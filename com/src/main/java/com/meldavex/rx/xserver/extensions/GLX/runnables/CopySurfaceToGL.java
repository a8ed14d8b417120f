/*
 * Uploads a drawable's CPU-side pixel buffer into GL with glDrawPixels. build gathers the ids and
 * a writing pixel state from the client's context. internalRun then creates a temporary context,
 * makes it current, draws, restores the client's context and destroys the temporary one. The
 * contextThreadData temporary flag is true only while the temporary context is current.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.copysurface.CopySurfaceStateFactory;
import com.meldavex.rx.xserver.extensions.GLX.copysurface.GLDirection;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawableThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXSurfaceAttributes;

/**
 * executes glDrawPixels
 */
public class CopySurfaceToGL extends CopySurfaceBase {
  /**
   * Drawable and read drawable, bound both by the temporary makeCurrent and by the restoring one.
   */
  private final int drawableID;
  private final int readDrawableID;
  private final int contextID;
  private final int nativeID;
  /**
   * Context id taken from the client; it is created at the start of each run and destroyed at its
   * end.
   */
  private final int tempContextID;

  public static CopySurfaceToGL build(IRXGLX iGLX, GLXDrawableThreadData drawableThreadData, CopySurfaceStateFactory copySurfaceStateFactory, int drawableID, GLXContext glxContext) {
    final IGLRender gl = glxContext.getGL();
    final GLXDrawable readDraw = glxContext.getReadDrawable();
    final GLXSurfaceAttributes attr = glxContext.getSurfaceAttribs();
    assert readDraw != null;

    // The pixel state is sized by the drawable's draw width, the same width later passed to
    // glDrawPixels.
    return new CopySurfaceToGL(iGLX, gl, drawableThreadData, glxContext.getThreadData(), copySurfaceStateFactory.build(gl, drawableThreadData.getDrawWidth(), GLDirection.Writing),
        drawableID, readDraw.getCoreXID().value(), glxContext.getXID().value(), attr.nativeId(), glxContext.getGLXClient().getCopyToGLContextID().value());
  }
  
  private CopySurfaceToGL(IRXGLX iGLX, IGLRender gl, GLXDrawableThreadData drawableThreadData, GLXContextThreadData contextThreadData, CopySurfaceState surfaceState,
      int drawableID, int readDrawableID, int contextID, int nativeID, int tempContextID) {
    super(iGLX, gl, drawableThreadData, contextThreadData, surfaceState);
    
    this.drawableID = drawableID;
    this.readDrawableID = readDrawableID;
    this.contextID = contextID;
    this.nativeID = nativeID;
    this.tempContextID = tempContextID;
  }

  @Override
  protected void internalRun() {
    boolean madeCurrent;
    // Pixel state is set in this separate context, so the client's own context keeps its settings.
    boolean createdContext = iGLX.createContext(tempContextID, /*iGLX_RGBA_TYPE*/0, nativeID, null);
    assert createdContext;
    
    try {
      madeCurrent = iGLX.makeCurrent(drawableID, readDrawableID, tempContextID, nativeID);
      // If makeCurrent fails, nothing is drawn and the outer finally still destroys the temporary
      // context.
      if (madeCurrent) {
        contextThreadData.setTemporary(true);
        try {
          surfaceState.setState();
          
          gl.glDrawPixels(drawableThreadData.getDrawWidth(), drawableThreadData.getDrawHeight(), drawableThreadData.getFormat(), drawableThreadData.getDataType(), drawableThreadData.getBuffer());
        }
        finally {
          // undo the temporary make current && make current for the real context
          madeCurrent = iGLX.makeCurrent(drawableID, readDrawableID, contextID, nativeID);
          assert madeCurrent;
          contextThreadData.setTemporary(false);
        }
      }
    }
    finally {
      // Runs whether or not makeCurrent or the drawing threw, so the temporary context id is free
      // again for the next copy.
      iGLX.destroyContext(tempContextID);
    }

  }

}
