/*
 * Serves the GLX single request for new texture names. A request can arrive already decoded, or as
 * a vendor-private-with-reply request whose opcodes are kept and whose client index, sequence
 * number, tag and genTextures payload are copied into a RawGLsop_GenTextures. run returns the
 * generated names with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenTexturesReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenTextures;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenTexturesSingleCmd extends GLXRenderSingleRequest<RawGLsop_GenTextures> {

    public GLGenTexturesSingleCmd(Client client,
            @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GenTextures(r.clientIndex, r.sequenceNumber,
                        r.tag, r.genTextures));
    }

    public GLGenTexturesSingleCmd(Client client, RawGLsop_GenTextures r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();

        int[] textures;

        int client_index = getClientIndex();

        // Only a positive count reaches the GL renderer; a count of 0 or below skips the call
        // entirely and sends an empty array, so n of -2 never reaches array allocation.
        if (raw.data.n > 0) {
            textures = new int[raw.data.n];
            gl.glGenTextures(raw.data.n, textures);
        } else {
            textures = new int[0];
        }

        return new RawGLGenTexturesReply(client_index, sequenceNumber, textures);
    }

}
