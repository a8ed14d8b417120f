/*
 * Serves a GLX single request that reads one float parameter of an ARB object, using the object
 * handle and parameter name carried in raw.data, and returns it in a reply tagged with the client
 * index and request sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetObjectParameterfvARBReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetObjectParameterfvARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetObjectParameterfvARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetObjectParameterfvARB> {

  public GLGetObjectParameterfvARBSingleCmd(Client client, RawGLsop_GetObjectParameterfvARB cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
    IGLRender gl = glXContext.getGL();
    int clientIndex = getClientIndex();
    // The buffer holds exactly one value, and the reply below reports a count of 1 whatever pname
    // is, unlike the queries that size their arrays from the parameter name.
    float[] v = new float[1];
    gl.glGetObjectParameterfvARB(raw.data.object, raw.data.pname, v);
    return new RawGLGetObjectParameterfvARBReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(1, v[0], v));
  }
}
