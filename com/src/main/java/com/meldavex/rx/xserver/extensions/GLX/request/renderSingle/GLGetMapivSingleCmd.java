/*
 * Answers glGetMapiv for a GLX client. GLXImageSize.getMapSize uses the GL, the target and the
 * query to decide how many ints to fetch. With a non-negative count, the GL fills that many ints
 * and the reply carries the count, the first value and the array. A negative count is sent through
 * safeBadLength with an empty reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMapiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMapivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMapiv> {
    public GLGetMapivSingleCmd(Client client, RawGLsop_GetMapiv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        final int clientIndex = getClientIndex();

        // The same size rule serves the double, float and int map queries, so all three agree on
        // length for a given target and query.
        final int n = GLXImageSize.getMapSize(gl, raw.target, raw.query);
        if (n >= 0) {
            final int[] v = new int[n];
            gl.glGetMapiv(raw.target, raw.query, v);
            return new RawGLGetMapivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, v[0], v));
        }
        // The empty reply keeps the client index and sequence number, so the answer still pairs
        // with its request.
        return safeBadLength(glXContext, "bad glGetMapiv size", new RawGLGetMapivReply(clientIndex, sequenceNumber));
    }
}
