/*
 * Runs one reply-bearing GL command on the GLX thread and keeps its reply or X error for the
 * requesting thread. All access to reply and err is synchronized on this object, so getReply and
 * throwAnyError see what internalRun wrote.
 */
package com.meldavex.rx.xserver.extensions.GLX.runnables;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.GLXExtension;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IRXGLX;
import com.meldavex.rx.xserver.extensions.GLX.request.renderSingle.IGLRenderSingleCmd;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class RunGLSingleCommand extends GLXRunnable {
  private final IGLRenderSingleCmd cmd;
  private final GLXContext glXContext;
  /**
   * Null until internalRun completes the command; stays null if the command threw.
   */
  private RawReply reply;
  private ErrorException err;

  public RunGLSingleCommand(IRXGLX iGLX, IGLRenderSingleCmd cmd, GLXContext glXContext) {
    super(iGLX);
    this.cmd = cmd;
    this.glXContext = glXContext;
    this.reply = null;
    this.err = null;
  }

  public synchronized RawReply getReply() {
    return this.reply;
  }

  public synchronized void setErr(ErrorException err) {
    this.err = err;
  }

  @Override
  public synchronized void internalRun() {
    try {
      // If cmd throws, reply stays null. An X error is logged and stored, so throwAnyError
      // reports it.
      reply = cmd.run(glXContext);
    }
    catch (ErrorException ex) {
      GLXExtension.getLogger().warn(ex.getMessage());
      err = ex;
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      // An out-of-range index is logged with the opcode but not stored, so throwAnyError stays
      // silent and getReply returns null.
      GLXExtension.getLogger().warn(ex.getMessage() + " while executing GLX opcode " + cmd.toString());
    }
  }

  public synchronized void throwAnyError() throws ErrorException {
    if (err != null) {
      throw err;
    }
  }

}
