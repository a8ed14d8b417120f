/*
 * Answers whether a given id names a framebuffer object in the client's GL context, asking the
 * context's renderer and returning its boolean as 1 or 0 in a reply addressed by client index and
 * sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsFramebufferReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsFramebuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsFramebufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsFramebuffer> {

    public GLIsFramebufferSingleCmd(Client client, RawGLsop_IsFramebuffer cmd) {
        super(client, cmd);
    }

    /**
     * Moves the payload decoded inside the vendor-private request, with its client index, sequence
     * number and context tag, into the dedicated request type, so run reads raw.data.id whichever
     * constructor built the command.
     */
    public GLIsFramebufferSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLsop_IsFramebuffer(r.clientIndex, r.sequenceNumber, r.tag, r.isFramebuffer));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        return new RawGLIsFramebufferReply(clientIndex, sequenceNumber, gl.glIsFramebuffer(raw.data.id) ? 1 : 0);
    }
}
