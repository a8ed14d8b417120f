/*
 * Answers a GLX single request for a named program parameter as float values. The first
 * constructor takes an already-decoded operation. The second builds that operation from a
 * vendor-private-with-reply request, copying its client index, sequence number, tag and payload,
 * and passing the opcode and minor opcode up explicitly. run asks the context's GL renderer to
 * fill a four-element float buffer and returns it in a reply addressed by client index and
 * sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramNamedParameterfvNVReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramNamedParameterfvNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLGetProgramNamedParameterfvNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramNamedParameterfvNV> {

    public GLGetProgramNamedParameterfvNVSingleCmd(Client client, RawGLsop_GetProgramNamedParameterfvNV cmd) {
        super(client, cmd);
    }

    /**
     * Converts the vendor-private form into the operation type the first constructor accepts, so
     * both paths share run.
     */
    public GLGetProgramNamedParameterfvNVSingleCmd(Client client, RawGLXVendorPrivateWithReplyRequest cmd) {
        super(client,
                cmd.getOpcode(),
                cmd.getMinorOpcode(),
                new RawGLsop_GetProgramNamedParameterfvNV(cmd.clientIndex, cmd.sequenceNumber, cmd.tag, cmd.getProgramNamedParameterfv));
    }

    public RawReply run(GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();
        int thisClientNumber = getClientIndex();
        // The GL call fills this array in place; all four floats are sent, set or not.
        float[] rparams = new float[4];
        gl.glGetProgramNamedParameterfvNV(raw.data.id, raw.data.len, raw.data.name, rparams);
        return new RawGLGetProgramNamedParameterfvNVReply(thisClientNumber, sequenceNumber, rparams);
    }
}
