/*
 * Answers whether a given name is an ARB program in the client's GL context, asking the context's
 * renderer and returning its boolean as 1 or 0 in a reply addressed by client index and sequence
 * number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsProgramReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsProgramARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsProgramARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsProgramARB> {

    public GLIsProgramARBSingleCmd(Client client, RawGLsop_IsProgramARB r) {
        super(client, r);
    }

    /**
     * Moves the payload decoded inside the vendor-private request, with its client index, sequence
     * number and context tag, into the dedicated request type, so run reads raw.data.program
     * whichever constructor built the command.
     */
    public GLIsProgramARBSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLsop_IsProgramARB(r.clientIndex, r.sequenceNumber, r.tag, r.isProgram));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        return new RawGLIsProgramReply(clientIndex, sequenceNumber, gl.glIsProgramARB(raw.data.program) ? 1 : 0);
    }
}
