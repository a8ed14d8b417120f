/*
 * Serves a GLX single request that reads the minmax table of a target. A byte buffer is sized from
 * the requested format and type, the renderer fills it, and the bytes return in a reply; when the
 * size comes back negative, the request goes to safeBadLength with an empty reply of the same type
 * instead.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMinmaxReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMinmax;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMinmaxSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMinmax> {

  public GLGetMinmaxSingleCmd(Client client, RawGLsop_GetMinmax cmd) {
    super(client, cmd);
  }

  @Override
  public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
    IGLRender gl = glXContext.getGL();
    int clientIndex = getClientIndex();
    // The image is measured as 2 by 1 by 1 pixels because a minmax query returns two entries, the
    // minimum and the maximum, each in the requested format and type.
    int size = GLXImageSize.getTexSize(raw.target, raw.format, raw.type, 2, 1, 1);
    // Only a negative size is treated as an invalid length; zero still takes the normal path with
    // an empty buffer.
    if( size >= 0 ) {
      byte[] pixels = new byte[size];
      gl.glGetMinmax(raw.target, raw.reset, raw.format, raw.type, pixels);
      return new RawGLGetMinmaxReply(clientIndex, sequenceNumber, pixels);
    } else {
      return safeBadLength(glXContext, "bad glMinmax size", new RawGLGetMinmaxReply(clientIndex, sequenceNumber));
    }
  }
}
