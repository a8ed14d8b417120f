/*
 * Answers glGetMapfv for a GLX client. The float count comes from GLXImageSize.getMapSize, which
 * is given the GL, the target and the query. For a non-negative count, the GL fills that many
 * floats and the reply carries the count, v[0] and the array. A negative count goes through
 * safeBadLength with an empty reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMapfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMapfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMapfv> {
    public GLGetMapfvSingleCmd(Client client, RawGLsop_GetMapfv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        final int clientIndex = getClientIndex();

        // The count is fixed before allocation, so the array always matches what the GL will write
        // for this target and query.
        final int n = GLXImageSize.getMapSize(gl, raw.target, raw.query);
        if (n >= 0) {
            final float[] v = new float[n];
            gl.glGetMapfv(raw.target, raw.query, v);
            return new RawGLGetMapfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, v[0], v));
        }
        // Only a negative size reaches this branch; the empty reply keeps the client's sequence
        // number.
        return safeBadLength(glXContext, "bad glGetMapfv size", new RawGLGetMapfvReply(clientIndex, sequenceNumber));
    }
}
