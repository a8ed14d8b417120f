/*
 * Serves the GLX single request for new renderbuffer names. Both constructors feed the same run.
 * One takes an already decoded RawGLsop_GenRenderbuffers. The other keeps a
 * vendor-private-with-reply request's opcode and minor opcode and copies its client index,
 * sequence number, tag and genRenderbuffers payload into a new one.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenRenderbuffersReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenRenderbuffers;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenRenderbuffersSingleCmd
        extends GLXRenderSingleRequest<RawGLsop_GenRenderbuffers> {

    public GLGenRenderbuffersSingleCmd(Client client,
            @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GenRenderbuffers(r.clientIndex, r.sequenceNumber,
                        r.tag, r.genRenderbuffers));
    }

    public GLGenRenderbuffersSingleCmd(Client client, RawGLsop_GenRenderbuffers r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();

        // Clamping to zero keeps a negative count from making the array allocation throw; the
        // reply then carries n of 0 and an empty array, after GL is called with 0.
        int n = Math.max(0, raw.data.n);
        int[] renderbuffers = new int[n];

        int client_index = getClientIndex();

        gl.glGenRenderbuffers(n, renderbuffers);

        return new RawGLGenRenderbuffersReply(client_index, sequenceNumber, n, renderbuffers);
    }
}
