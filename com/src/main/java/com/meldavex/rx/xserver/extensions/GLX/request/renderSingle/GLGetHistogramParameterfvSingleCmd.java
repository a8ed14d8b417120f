/*
 * Answers a client's single request for floating-point histogram parameters. run takes the GL from
 * the current context and sizes a float array with GLConstants.findSize on the requested pname. It
 * then lets glGetHistogramParameterfv fill that array for the requested target, and wraps the
 * values in a reply that carries the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHistogramParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogramParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetHistogramParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetHistogramParameterfv> {

    public GLGetHistogramParameterfvSingleCmd(Client client, RawGLsop_GetHistogramParameterfv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        // The element count depends only on pname, not on target, and the same n is reported in
        // the reply as the number of values.
        final int n = GLConstants.findSize(raw.pname);
        final float[] params = new float[n];
        final int arrayLen = getClientIndex();
        gl.glGetHistogramParameterfv(raw.target, raw.pname, params);
        // The first value is passed on its own, next to the whole array and its count n.
        return new RawGLGetHistogramParameterfvReply(arrayLen, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
    }
}
