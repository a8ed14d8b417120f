/*
 * Serves a GLX single request that reads a pixel map as unsigned integers held in Java ints.
 * GLXImageSize derives the entry count from the context's renderer and the map name, the renderer
 * fills an array of that size, and the values return in a reply; a negative count instead goes to
 * safeBadLength with an empty reply of the same type.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPixelMapuivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPixelMapuiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetPixelMapuivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetPixelMapuiv> {

  public GLGetPixelMapuivSingleCmd(Client client, RawGLsop_GetPixelMapuiv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
    IGLRender gl = glXContext.getGL();
    int clientIndex = getClientIndex();
    int n = GLXImageSize.getPixelMapSize(gl, raw.map);
    if(n >= 0) {
      int[] map = new int[n];
      gl.glGetPixelMapuiv(raw.map, map);
      // The values travel in a signed int array, so entries above the signed range keep their bit
      // pattern but read as negative in Java; map[0] also needs n of at least 1.
      return new RawGLGetPixelMapuivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, map[0], map));
    } else {
      // The fallback reply reuses the client index and sequence number the success path would use,
      // and the message names this query.
      return safeBadLength(glXContext, "bad glPixelMapuiv size", new RawGLGetPixelMapuivReply(clientIndex, sequenceNumber));
    }
  }
}
