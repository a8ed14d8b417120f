/*
 * Answers a request for one integer parameter of a shader. The request can come as a GLX single
 * request or be unpacked from a vendor-private-with-reply request. In both cases run reads target
 * and pname from raw.data, asks the context's GL renderer for the value, and returns it in a
 * RawGLGetShaderivReply with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetShaderivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetShaderiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetShaderivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetShaderiv> {
    public GLGetShaderivSingleCmd(Client client, RawGLsop_GetShaderiv cmd) {
        super(client, cmd);
    }

    /**
     * This constructor copies the outer opcode and minor opcode into the base, and builds the raw
     * sop from the client index, sequence number, context tag and getShaderiv payload, so run
     * needs no separate path.
     */
    public GLGetShaderivSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetShaderiv(r.clientIndex, r.sequenceNumber, r.tag, r.getShaderiv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        final IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        final int[] params = new int[1];
        gl.glGetShaderiv(raw.data.target, raw.data.pname, params);

        // params[0] is the one value the GL wrote, and it is passed after two literal 1 arguments.
        return new RawGLGetShaderivReply(clientIndex, sequenceNumber, 1, 1, params[0]);
    }
}
