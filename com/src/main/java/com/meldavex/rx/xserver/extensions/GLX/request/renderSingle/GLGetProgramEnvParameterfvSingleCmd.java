/*
 * Handles a GLX query for a single-precision program environment parameter, arriving either as its
 * own single request or as a vendor-private request with reply. Both routes produce one typed raw
 * request. run reads target and index from raw.data, has the renderer fill a buffer, and sends the
 * value from it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramEnvParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramEnvParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramEnvParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramEnvParameterfv> {
    public GLGetProgramEnvParameterfvSingleCmd(Client client, RawGLsop_GetProgramEnvParameterfv r) { super(client, r); }

    /**
     * Wraps the vendor-private request's client index, sequence number, tag and payload in the
     * typed request. The outer opcode and minor opcode go to the base class.
     */
    public GLGetProgramEnvParameterfvSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetProgramEnvParameterfv(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramEnvParameterfv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // A one-element array serves as the out parameter and holds the single value that the
        // reply carries.
        float[] params = new float[1];

        gl.glGetProgramEnvParameterfvARB(raw.data.target, raw.data.index, params);

        return new RawGLGetProgramEnvParameterfvReply(clientIndex, sequenceNumber, 1, 1, params[0]);
    }
}
