/*
 * Answers a GLX query for a program local parameter in doubles, reached as its own single request
 * or as a vendor-private request with reply. Both constructors leave the same typed raw request in
 * place. run reads target and index from raw.data, fills a four-element buffer through the
 * renderer, and passes the whole buffer to the reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramLocalParameterdvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramLocalParameterdv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramLocalParameterdvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramLocalParameterdv> {

    public GLGetProgramLocalParameterdvSingleCmd(Client client, RawGLsop_GetProgramLocalParameterdv r) { super(client, r); }

    /**
     * Builds the typed request from the vendor-private one's client index, sequence number, tag
     * and payload. The outer opcode and minor opcode go to the base class.
     */
    public GLGetProgramLocalParameterdvSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetProgramLocalParameterdv(
                        r.clientIndex, r.sequenceNumber, r.tag, r.getProgramLocalParameterdv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // Four elements match the four-component vector that glGetProgramLocalParameterdvARB
        // writes.
        double[] params = new double[4];

        gl.glGetProgramLocalParameterdvARB(raw.data.target, raw.data.index, params);

        return new RawGLGetProgramLocalParameterdvReply(clientIndex, sequenceNumber, 1, 4, params);
    }
}
