/*
 * Serves a GLX single request for integer parameters of a minmax target. The parameter name sets
 * the count n, the context's renderer fills an int array of that length for raw.target, and the
 * reply carries n, the first value and the array, tagged with client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMinmaxParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmaxParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMinmaxParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMinmaxParameteriv> {

  public GLGetMinmaxParameterivSingleCmd(Client client, RawGLsop_GetMinmaxParameteriv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) {
    IGLRender gl = glXContext.getGL();
    int n = GLConstants.findSize(raw.pname);
    int[] params = new int[n];
    int clientIndex = getClientIndex();
    gl.glGetMinmaxParameteriv(raw.target, raw.pname, params);
    // Reading params[0] for the first-value field requires n of at least 1; the same array is then
    // passed whole as the full value list.
    return new RawGLGetMinmaxParameterivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
  }
}
