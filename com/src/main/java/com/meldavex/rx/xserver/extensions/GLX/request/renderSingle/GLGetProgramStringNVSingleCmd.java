/*
 * Returns the source text of an NV program, identified by id, to a GLX client. run asks the
 * context's GL renderer for the program's length, sizes a byte buffer from it, fetches the string
 * into that buffer and sends it in a reply addressed by client index and sequence number. A second
 * constructor turns a vendor-private-with-reply request into the same decoded operation, keeping
 * its opcode, minor opcode, tag and payload.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramStringNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramStringNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramStringNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramStringNV> {

    public GLGetProgramStringNVSingleCmd(Client client, RawGLsop_GetProgramStringNV cmd) {
        super(client, cmd);
    }

    public GLGetProgramStringNVSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client,
                r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GetProgramStringNV(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramStringNV));
    }

    public RawReply run(GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();

        int thisClientNumber = getClientIndex();

        int[] aop = new int[1];

        // The length is queried for the same id before the fetch, since the buffer size depends on
        // it; the value lands in aop[0].
        gl.glGetProgramivNV(raw.data.id, GLConstants.GL_PROGRAM_LENGTH.getValue(), aop);
        byte[] string;
        // Example of the rounding below: a length of 5 gives (5 + 3) & ~3 = 8, leaving three
        // trailing zero bytes.
        if (aop[0] > 0) {
            // round the buffer up to a multiple of 4 bytes
            string = new byte[(aop[0] + 3) & ~3];
            gl.glGetProgramStringNV(raw.data.id, raw.data.pname, string);
        } else {
            // When the length is zero or negative the reply carries one zero byte instead of an
            // empty buffer.
            string = new byte[1];
            string[0] = 0;
        }

        return new RawGLGetProgramStringNVReply(thisClientNumber, sequenceNumber, string);
    }
}
