/*
 * Queues a client's batch of GL render commands onto its GLX thread, preceded by the drawable's
 * pre-render copy. runGLRenderSequence builds the task on the calling thread and marks the
 * drawable's pbuffer dirty. internalRun later runs the copy and then each command in order against
 * the context's GL.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXDrawable.GLXDrawable;

/**
 * Executes a render command sequence 
 */
public class RunGLRenderCommand extends GLXRunnable {
  private final IGLRender gl;
  private final GLXContextThreadData contextThreadData;
  private final GLXRunnable preDrawCopy;
  private final GLRenderCmd[] commands;

  /**
   * Commands for a context with no bound drawable are dropped without any error.
   */
  public static void runGLRenderSequence(GLXContext glXContext, GLRenderCmd[] commands) {
    final GLXClient glxClient = glXContext.getGLXClient();

    final GLXDrawable glxDrawable = glXContext.getGLXDrawable();
    if (glxDrawable != null) { // only run when the context is bound to a drawable
      final GLXRunnable preRenderCopy = glxDrawable.buildPreRenderCopy(glXContext);

      glxClient.runOnGLXThread(new RunGLRenderCommand(glXContext.getIGLX(), glXContext.getGL(), glXContext.getThreadData(), preRenderCopy, commands));

      // Marked right after queuing, on the calling thread, possibly before the queued commands
      // have run.
      glxDrawable.setPbufferIsDirty();
    }
  }

  private RunGLRenderCommand(IRXGLX iGLX, IGLRender gl, GLXContextThreadData contextThreadData, GLXRunnable preDrawCopy, GLRenderCmd[] commands) {
    super(iGLX);
    this.gl = gl;
    this.contextThreadData = contextThreadData;
    this.commands = commands;
    this.preDrawCopy = preDrawCopy;
  }

  @Override
  public void internalRun() {
    // run() logs any Exception from the copy itself, so a failed copy does not stop the commands.
    preDrawCopy.run(); // execute the pre-render copy
    for (GLRenderCmd realCmd : commands) {
      try {
        realCmd.run(gl, contextThreadData);
      }
      catch (RuntimeException ex) {
        String name = realCmd.toString();

        GLXExtension.getLogger().error("GLX: Got GL error \"" + ex.getMessage() + "\" while executing " + name);
      }
    }
  }
}
