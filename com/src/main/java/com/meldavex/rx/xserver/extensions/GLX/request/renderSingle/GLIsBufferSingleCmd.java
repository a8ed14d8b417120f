/*
 * Answers whether a given name is a buffer object in the client's GL context, asking the context's
 * renderer and sending its boolean back as 1 or 0 in a reply addressed by client index and
 * sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsBufferReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsBufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsBuffer> {

    public GLIsBufferSingleCmd(Client client, RawGLsop_IsBuffer r) {
        super(client, r);
    }

    /**
     * Moves the payload decoded inside the vendor-private request, with its client index, sequence
     * number and context tag, into the dedicated request type, so run reads raw.data.buffer
     * whichever constructor built the command.
     */
    public GLIsBufferSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLsop_IsBuffer(r.clientIndex, r.sequenceNumber, r.tag, r.isBuffer));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        return new RawGLIsBufferReply(clientIndex, sequenceNumber, gl.glIsBuffer(raw.data.buffer) ? 1 : 0);
    }
}
