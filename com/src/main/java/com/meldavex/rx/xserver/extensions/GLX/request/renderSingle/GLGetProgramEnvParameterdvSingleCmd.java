/*
 * Handles a GLX query for a double-precision program environment parameter, reached either as its
 * own single request or as a vendor-private request with reply. Both paths end with the same typed
 * raw request. run therefore reads target and index only from raw.data, asks the renderer for the
 * parameter, and builds the reply from the buffer it filled.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramEnvParameterdvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramEnvParameterdv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramEnvParameterdvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramEnvParameterdv> {
    public GLGetProgramEnvParameterdvSingleCmd(Client client, RawGLsop_GetProgramEnvParameterdv r) { super(client, r); }

    /**
     * Rebuilds the typed request from the vendor-private one, keeping its client index, sequence
     * number, context tag and payload. The outer opcode and minor opcode are passed on to the base
     * class.
     */
    public GLGetProgramEnvParameterdvSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetProgramEnvParameterdv(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramEnvParameterdv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        double[] params = new double[4];

        gl.glGetProgramEnvParameterdvARB(raw.data.target, raw.data.index, params);

        return new RawGLGetProgramEnvParameterdvReply(clientIndex, sequenceNumber, 1, 1, params[0]);
    }
}
