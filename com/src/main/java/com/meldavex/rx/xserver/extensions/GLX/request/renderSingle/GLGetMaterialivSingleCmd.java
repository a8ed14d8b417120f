/*
 * Serves a GLX single request that reads integer material parameters through the context's
 * renderer. The count n comes from the parameter name alone, an int array of exactly n entries is
 * filled for the requested face, and the values return in a reply tagged with client index and
 * sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMaterialivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMaterialiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMaterialivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMaterialiv> {

  public GLGetMaterialivSingleCmd(Client client, RawGLsop_GetMaterialiv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) {
    IGLRender gl = glXContext.getGL();
    int n = GLConstants.findSize(raw.pname);
    int[] material = new int[n];
    int clientIndex = getClientIndex();
    gl.glGetMaterialiv(raw.face, raw.pname, material);
    // An n of 0 sends 0 as the first-value field rather than reading material[0] from an empty
    // array; otherwise the first element is repeated there alongside the full array.
    return new RawGLGetMaterialivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, n > 0 ? material[0] : 0, material));
  }
}
