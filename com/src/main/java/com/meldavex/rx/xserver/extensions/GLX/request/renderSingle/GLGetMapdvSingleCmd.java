/*
 * Answers glGetMapdv for a GLX client. GLXImageSize.getMapSize is handed the GL, the target and
 * the query, and works out how many doubles the answer holds. A non-negative count fills an array
 * of that length, which is returned with its first element. A negative count is reported through
 * safeBadLength with an empty reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapdvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetMapdv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetMapdvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetMapdv> {
    public GLGetMapdvSingleCmd(Client client, RawGLsop_GetMapdv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();

        // The size depends on both target and query, and getMapSize is given the GL so it can
        // consult the context's current map state.
        final int n = GLXImageSize.getMapSize(gl, raw.target, raw.query);
        final int ci = getClientIndex();

        if (n >= 0) {
            final double v[] = new double[n];
            // The array has to be allocated at size n before this call, because the GL writes n
            // doubles into it.
            gl.glGetMapdv(raw.target, raw.query, v);
            return new RawGLGetMapdvReply(ci, sequenceNumber, new RawGLXNewSingleDouble(n, v[0], v));
        }
        return safeBadLength(glXContext, "bad glGetMapdv size", new RawGLGetMapdvReply(ci, sequenceNumber));
    }
}
