/*
 * Answers a client's query for the parameters of one vertex attribute, as doubles, by running the
 * query on the context's GL renderer and packing the values into a reply. A command is built
 * either from its own decoded request or from a vendor-private request whose payload is rewrapped,
 * so run sees the same raw.data either way. Run sizes a buffer from the parameter name, lets the
 * renderer fill it, and returns a reply addressed by client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetVertexAttribdvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetVertexAttribdv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetVertexAttribdvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetVertexAttribdv> {

    public GLGetVertexAttribdvSingleCmd(Client client, RawGLsop_GetVertexAttribdv r) {
        super(client, r);
    }

    /**
     * Moves the payload decoded inside the vendor-private request, with its client index, sequence
     * number and context tag, into the dedicated request type, and passes the outer opcode and
     * minor opcode to the superclass.
     */
    public GLGetVertexAttribdvSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(),
                new RawGLsop_GetVertexAttribdv(r.clientIndex, r.sequenceNumber, r.tag, r.getVertexAttribdv));
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        // The buffer length depends only on the parameter name, so the count in the reply equals
        // the number of slots the renderer is given to write.
        int n = GLConstants.findSize(raw.data.pname);
        double[] params = new double[n];
        int clientIndex = getClientIndex();
        gl.glGetVertexAttribdv(raw.data.index, raw.data.pname, params);
        // The reply gets the value count, the first value on its own, and the full array.
        return new RawGLGetVertexAttribdvReply(clientIndex, sequenceNumber, new RawGLXNewSingleDouble(n, params[0], params));
    }
}
