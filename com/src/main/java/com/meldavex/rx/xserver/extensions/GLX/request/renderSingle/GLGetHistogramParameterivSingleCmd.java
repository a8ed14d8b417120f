/*
 * Answers a client's single request for integer histogram parameters. run takes the GL from the
 * current context and sizes an int array with GLConstants.findSize on the requested pname. It then
 * lets glGetHistogramParameteriv fill that array for the requested target, and wraps the values in
 * a reply that carries the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHistogramParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHistogramParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetHistogramParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetHistogramParameteriv> {

    public GLGetHistogramParameterivSingleCmd(Client client, RawGLsop_GetHistogramParameteriv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        // The element count depends only on pname, not on target, and the same n is reported in
        // the reply as the number of values.
        final int n = GLConstants.findSize(raw.pname);
        final int[] params = new int[n];
        final int arrayLen = getClientIndex();
        gl.glGetHistogramParameteriv(raw.target, raw.pname, params);
        // The first integer is passed on its own, next to the whole array and its count n.
        return new RawGLGetHistogramParameterivReply(arrayLen, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
    }
}
