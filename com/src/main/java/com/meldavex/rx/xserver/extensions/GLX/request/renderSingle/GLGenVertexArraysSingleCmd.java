/*
 * Serves the GLX single request for new vertex array object names by filling an array of the
 * requested size through the context's GL renderer and returning it in a reply with the client
 * index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenVertexArraysReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenVertexArrays;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

public class GLGenVertexArraysSingleCmd
        extends GLXRenderSingleRequest<RawGLsop_GenVertexArrays> {

    public GLGenVertexArraysSingleCmd(Client client, RawGLsop_GenVertexArrays r) {
        super(client, r);
    }

    @Override
    public RawReply run(GLXContext glXContext)
            throws ErrorException {
        IGLRender gl = glXContext.getGL();

        int[] arrays;
        int client_index = getClientIndex();

        // Negative counts become zero, so allocation cannot throw; GL is then called with 0 and an
        // empty array.
        int n = Math.max(0, raw.data.n);
        arrays = new int[n];
        gl.glGenVertexArrays(n, arrays);

        return new RawGLGenVertexArraysReply(client_index, sequenceNumber, arrays);
    }
}
