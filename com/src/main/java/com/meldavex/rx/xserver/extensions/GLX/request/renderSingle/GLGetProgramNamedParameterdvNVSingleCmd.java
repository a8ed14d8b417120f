/*
 * Answers a GLX single request for a named program parameter as double values. The first
 * constructor takes an already-decoded operation. The second builds the same operation from a
 * vendor-private-with-reply request, copying its client index, sequence number, tag and payload,
 * and passing the opcode and minor opcode up explicitly. run asks the context's GL renderer to
 * fill a four-element buffer and wraps it in a reply addressed by client index and sequence
 * number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramNamedParameterdvNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramNamedParameterdvNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLGetProgramNamedParameterdvNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramNamedParameterdvNV> {

    public GLGetProgramNamedParameterdvNVSingleCmd(Client client, RawGLsop_GetProgramNamedParameterdvNV cmd) {
        super(client, cmd);
    }

    /**
     * Lets the vendor-private dispatch path reuse this command by converting its request into the
     * operation type the first constructor accepts.
     */
    public GLGetProgramNamedParameterdvNVSingleCmd(Client client, RawGLXVendorPrivateWithReplyRequest cmd) {
        super(client,
                cmd.getOpcode(),
                cmd.getMinorOpcode(),
                new RawGLsop_GetProgramNamedParameterdvNV(cmd.clientIndex, cmd.sequenceNumber, cmd.tag, cmd.getProgramNamedParameterdv));
    }

    public RawReply run(GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();
        int thisClientNumber = getClientIndex();
        // Four slots are allocated, and the GL call writes into this array in place; all four
        // entries go into the reply whether or not the call sets them.
        double[] rparams = new double[4];
        // The program id, name length and name bytes all come from the decoded request.
        gl.glGetProgramNamedParameterdvNV(raw.data.id, raw.data.len, raw.data.name, rparams);
        return new RawGLGetProgramNamedParameterdvNVReply(thisClientNumber, sequenceNumber, rparams);
    }
}
