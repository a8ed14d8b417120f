/*
 * Answers a GLX query for a program local parameter in floats, arriving as its own single request
 * or as a vendor-private request with reply. Either constructor leaves one typed raw request
 * behind. run takes target and index from raw.data, has the renderer fill four floats, and returns
 * them all in the reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramLocalParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramLocalParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramLocalParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramLocalParameterfv> {

    public GLGetProgramLocalParameterfvSingleCmd(Client client, RawGLsop_GetProgramLocalParameterfv r) { super(client, r); }

    /**
     * Copies the vendor-private request's client index, sequence number, tag and payload into a
     * new typed request. The outer opcode and minor opcode are handed to the base class.
     */
    public GLGetProgramLocalParameterfvSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetProgramLocalParameterfv(
                        r.clientIndex, r.sequenceNumber, r.tag, r.getProgramLocalParameterfv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // Sized for the four components that glGetProgramLocalParameterfvARB writes, all of which
        // are sent back.
        float[] params = new float[4];

        gl.glGetProgramLocalParameterfvARB(raw.data.target, raw.data.index, params);

        return new RawGLGetProgramLocalParameterfvReply(clientIndex, sequenceNumber, 1, 4, params);
    }
}
