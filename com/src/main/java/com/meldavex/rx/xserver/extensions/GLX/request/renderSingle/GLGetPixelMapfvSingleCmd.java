/*
 * Serves a GLX single request that reads a pixel map as floats. GLXImageSize works out the entry
 * count from the context's renderer and the map name, an array of that size is filled by the
 * renderer, and the values return in a reply; a negative count instead goes to safeBadLength with
 * an empty reply of the same type.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPixelMapfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPixelMapfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetPixelMapfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetPixelMapfv> {

  public GLGetPixelMapfvSingleCmd(Client client, RawGLsop_GetPixelMapfv cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
    IGLRender gl = glXContext.getGL();
    int clientIndex = getClientIndex();
    int n = GLXImageSize.getPixelMapSize(gl, raw.map);
    if(n >= 0) {
      float[] map = new float[n];
      gl.glGetPixelMapfv(raw.map, map);
      // The reply data is built from n, the first entry and the whole array, so this path needs n
      // of at least 1 to read map[0].
      return new RawGLGetPixelMapfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, map[0], map));
    } else {
      // The fallback reply carries the same client index and sequence number a success would, and
      // the message names the query that failed.
      return safeBadLength(glXContext, "bad glPixelMapfv size", new RawGLGetPixelMapfvReply(clientIndex, sequenceNumber));
    }
  }
}
