/*
 * Serves a GLX single request for float parameters of a minmax target. The parameter name sets the
 * value count n, the context's renderer writes that many floats for raw.target, and the reply
 * carries n, the first value and the whole array, tagged with client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMinmaxParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmaxParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMinmaxParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMinmaxParameterfv> {

  public GLGetMinmaxParameterfvSingleCmd(Client client, RawGLsop_GetMinmaxParameterfv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) {
    IGLRender gl = glXContext.getGL();
    int n = GLConstants.findSize(raw.pname);
    float[] params = new float[n];
    int clientIndex = getClientIndex();
    gl.glGetMinmaxParameterfv(raw.target, raw.pname, params);
    // The reply data is built from the count, the first element and the full array, so reading
    // params[0] here requires findSize to have returned at least 1.
    return new RawGLGetMinmaxParameterfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
  }
}
