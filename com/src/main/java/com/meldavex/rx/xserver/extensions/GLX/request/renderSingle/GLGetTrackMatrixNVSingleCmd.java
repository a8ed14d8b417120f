/*
 * Accepts the GLX single request for a tracked matrix query, built either from its own decoded
 * request or from a vendor-private-with-reply request, and its run hands back null.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTrackMatrixNV;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTrackMatrixNVSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTrackMatrixNV> {


    public GLGetTrackMatrixNVSingleCmd(final Client client, final RawGLsop_GetTrackMatrixNV r) {
        super(client, r);
    }

    /**
     * Rebuilds the typed request from the vendor-private form, copying its client index, sequence
     * number, context tag and track-matrix payload, and passes its major and minor opcodes to the
     * base constructor.
     */
    public GLGetTrackMatrixNVSingleCmd(final Client client, @NotNull final RawGLXVendorPrivateWithReplyRequest r) {
        super(client, r.getOpcode(), r.getMinorOpcode(), new RawGLsop_GetTrackMatrixNV(r.clientIndex, r.sequenceNumber, r.tag, r.getTrackMatrixNV));
    }

    // Not implemented: no reply is produced.
    @Override
    public RawReply run(final GLXContext glXContext) throws ErrorException {
        glXContext.getGL();
        getClientIndex();


        return null;
    }

}
