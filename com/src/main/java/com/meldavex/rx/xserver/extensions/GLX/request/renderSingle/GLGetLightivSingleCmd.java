/*
 * Answers glGetLightiv for a GLX client. The number of ints is taken from GLConstants.findSize for
 * pname, and the GL fills an array of that length for the given light. The reply holds the count,
 * the first value and the array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetLightivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetLightiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetLightivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetLightiv> {
    public GLGetLightivSingleCmd(Client client, RawGLsop_GetLightiv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();

        final int n = GLConstants.findSize(raw.pname);
        final int[] params = new int[n];
        final int ci = getClientIndex();

        // The GL writes into params; its length n must match what this pname returns.
        gl.glGetLightiv(raw.light, raw.pname, params);

        // An empty result sends 0 as the leading value, because params[0] does not exist when n is
        // 0.
        return new RawGLGetLightivReply(ci, sequenceNumber, new RawGLXNewSingleInteger(n, n > 0 ? params[0] : 0, params));
    }
}
