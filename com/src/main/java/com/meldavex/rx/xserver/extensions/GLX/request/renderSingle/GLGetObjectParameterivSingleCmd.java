/*
 * Serves a GLX single request that reads one integer parameter of an ARB object, taking the object
 * handle and parameter name from raw.data, and returns the value in a reply tagged with the client
 * index and request sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetObjectParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetObjectParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetObjectParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetObjectParameteriv> {

  public GLGetObjectParameterivSingleCmd(Client client, RawGLsop_GetObjectParameteriv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
    IGLRender gl = glXContext.getGL();
    int clientIndex = getClientIndex();
    // The count is fixed at 1 rather than looked up from pname, so the reply always describes a
    // single int taken from v[0].
    int[] v = new int[1];
    gl.glGetObjectParameterivARB(raw.data.object, raw.data.pname, v);
    return new RawGLGetObjectParameterivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(1, v[0], v));
  }
}
