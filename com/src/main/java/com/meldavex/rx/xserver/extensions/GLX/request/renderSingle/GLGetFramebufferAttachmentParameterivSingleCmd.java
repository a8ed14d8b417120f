/*
 * Answers a request for one framebuffer attachment parameter, which arrives either as a normal
 * single request or through the vendor-private-with-reply path. Both constructors leave a
 * RawGLsop_GetFramebufferAttachmentParameteriv in raw. run therefore reads target, attachment and
 * pname from its data the same way in both cases. It queries the GL into a one-element int array
 * and replies with that single value and the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetFramebufferAttachmentParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetFramebufferAttachmentParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetFramebufferAttachmentParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetFramebufferAttachmentParameteriv> {

    public GLGetFramebufferAttachmentParameterivSingleCmd(Client client, RawGLsop_GetFramebufferAttachmentParameteriv cmd) {
        super(client, cmd);
    }

    /**
     * Repackages a vendor-private request. Its opcode and minor opcode go to the superclass, while
     * the client index, sequence number, tag and parsed parameter block are copied into a new raw
     * single request.
     */
    public GLGetFramebufferAttachmentParameterivSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetFramebufferAttachmentParameteriv(r.clientIndex, r.sequenceNumber, r.tag, r.getFramebufferAttachmentParameteriv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        final int target = raw.data.target;
        final int attachment = raw.data.attachment;
        final int pname = raw.data.pname;
        // One slot holds the single integer this query returns, and the count in the reply is
        // fixed at 1 to match.
        final int v[] = new int[1];
        int arrayLen = getClientIndex();
        gl.glGetFramebufferAttachmentParameteriv(target, attachment, pname, v);
        return new RawGLGetFramebufferAttachmentParameterivReply(arrayLen, sequenceNumber, new RawGLXNewSingleInteger(1, v[0], v));
    }
}
