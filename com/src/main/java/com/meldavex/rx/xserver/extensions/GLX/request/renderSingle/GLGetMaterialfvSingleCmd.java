/*
 * Serves a GLX single request that reads float material parameters from the renderer of the given
 * context. The parameter name fixes the value count, the renderer fills an array of that length
 * for the requested face, and the array goes back in a reply tagged with the client index and
 * request sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMaterialfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMaterialfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMaterialfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMaterialfv> {

  public GLGetMaterialfvSingleCmd(Client client, RawGLsop_GetMaterialfv cmd) {
    super(client, cmd);
  }
  
  @Override
  public RawReply run(@NotNull GLXContext glXContext) {
    IGLRender gl = glXContext.getGL();
    
    int n = GLConstants.findSize(raw.pname);
    float[] material = new float[n];
    
    int clientIndex = getClientIndex();
    gl.glGetMaterialfv(raw.face, raw.pname, material);
    // When n is 0 the lone-value field is sent as 0f instead of reading material[0], because
    // indexing an empty array would throw; for n of 1 or more it carries the first value.
    return new RawGLGetMaterialfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, n > 0 ? material[0] : 0f, material));
  }
}
