/*
 * Answers a GL single request for the completeness status of the framebuffer bound to a target.
 * The request is built from its own struct or adapted from a vendor-private-with-reply request.
 * run unwraps the target to its int value and asks the context's GL renderer for the status. It
 * then wraps that status back into a constant inside a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCheckFramebufferStatusReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CheckFramebufferStatus;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLCheckFramebufferStatusSingleCmd extends GLXRenderSingleRequest<RawGLsop_CheckFramebufferStatus>
{
    public GLCheckFramebufferStatusSingleCmd(Client client, RawGLsop_CheckFramebufferStatus cmd)
    {
        super(client, cmd);
    }

    public GLCheckFramebufferStatusSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r)
    {
        // Only opcode and minor opcode go straight to the base class; the rest is repacked into a
        // framebuffer-status struct, keeping tag and sequence number.
        super(client,
            r.getOpcode(),
            r.getMinorOpcode(),
            new RawGLsop_CheckFramebufferStatus(
                r.clientIndex,
                r.sequenceNumber,
                r.tag,
                r.checkFramebufferStatus));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        // The renderer takes a plain int, so the wrapped constant is unwrapped here.
        int target = raw.data.target.value;
        int clientIndex = getClientIndex();
        return new RawGLCheckFramebufferStatusReply(
            clientIndex,
            sequenceNumber,
            new RawGLConstant(gl.glCheckFramebufferStatus(target)));
    }
}
