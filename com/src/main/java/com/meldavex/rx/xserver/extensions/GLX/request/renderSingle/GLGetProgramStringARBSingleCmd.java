/*
 * Returns the source text of an ARB program for the requested target to a GLX client. run first
 * asks the context's GL renderer for the program's length, then sizes a byte buffer from that
 * length and fetches the string into it. The buffer goes into a reply addressed by client index
 * and sequence number. A second constructor adapts a vendor-private-with-reply request into the
 * same decoded operation type.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramStringReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramStringARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramStringARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramStringARB> {

    public GLGetProgramStringARBSingleCmd(Client client, RawGLsop_GetProgramStringARB cmd) {
        super(client, cmd);
    }

    public GLGetProgramStringARBSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client,
                r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GetProgramStringARB(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramString));
    }

    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        int[] aop = new int[1];

        // The length is read before the string is fetched because the string buffer is sized from
        // it; the result lands in aop[0].
        gl.glGetProgramivARB(raw.data.target, GLConstants.GL_PROGRAM_LENGTH.getValue(), aop);
        byte[] string;
        // Example of the rounding below: a length of 10 gives (10 + 3) & ~3 = 12, so the two spare
        // bytes stay zero from array initialisation.
        if (aop[0] > 0) {
            // round the buffer up to a multiple of 4 bytes
            string = new byte[(aop[0] + 3) & ~3];
            // Uses the request's pname for the fetch, while the length query above always uses
            // GL_PROGRAM_LENGTH.
            gl.glGetProgramStringARB(raw.data.target, raw.data.pname, string);
        } else {
            // A zero or negative length still yields a one-byte reply holding a single zero byte,
            // not an empty array.
            string = new byte[1];
            string[0] = 0;
        }

        return new RawGLGetProgramStringReply(clientIndex, sequenceNumber, string);
    }
}
