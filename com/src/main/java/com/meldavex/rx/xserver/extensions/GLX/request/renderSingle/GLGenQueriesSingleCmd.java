/*
 * Serves the GLX single request for new query object names: run asks the context's GL renderer to
 * fill an array of the requested size and sends that array back in a reply tagged with the client
 * index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenQueriesReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenQueries;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGenQueriesSingleCmd
        extends GLXRenderSingleRequest<RawGLsop_GenQueries> {

    public GLGenQueriesSingleCmd(Client client, RawGLsop_GenQueries r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();

        // Negative counts become zero so the allocation cannot throw; n of -3 gives an empty
        // array, and GL is still called with 0.
        int n = Math.max(0, raw.n);
        int[] ids = new int[n];

        int client_index = getClientIndex();

        gl.glGenQueries(n, ids);

        return new RawGLGenQueriesReply(client_index, sequenceNumber, 1, n, ids);
    }
}
