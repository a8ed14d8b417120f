/*
 * Answers a glGetDoublev single request. The result count comes first from a fixed table lookup on
 * pname, then from a context-dependent lookup through GLGetIntegervSingleCmd. The GL state is read
 * into a double array of that size and sent in a reply with the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetDoublevReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetDoublev;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetDoublevSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetDoublev> {

    public GLGetDoublevSingleCmd(Client client, RawGLsop_GetDoublev cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        final int arrayLen = getClientIndex();
        int n = GLConstants.findSize(raw.pname);
        double[] params;
        // A table count of zero or less sends the lookup to the GL context instead. For example,
        // table 0 and contextual 4 give a four-element read.
        if (n <= 0) {
            n = GLGetIntegervSingleCmd.findContextualSize(gl, raw.pname);
        }
        if (n > 0) {
            params = new double[n];
            gl.glGetDoublev(raw.pname, params);
        } else {
            n = 1;
            params = new double[1];
        }
        return new RawGLGetDoublevReply(arrayLen, sequenceNumber, new RawGLXNewSingleDouble(n, params[0], params));
    }
}
