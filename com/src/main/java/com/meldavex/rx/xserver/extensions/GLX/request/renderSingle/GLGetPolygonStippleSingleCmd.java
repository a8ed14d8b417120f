/*
 * Returns the current GLX context's polygon stipple pattern. It first sets the pack bit order from
 * the request's lsbFirst field, so the packed bytes come back in the order the client asked for.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetPolygonStippleReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPolygonStipple;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetPolygonStippleSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetPolygonStipple> {
    public GLGetPolygonStippleSingleCmd(Client client, RawGLsop_GetPolygonStipple cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // This must come before glGetPolygonStipple, because packing the pattern into bytes reads
        // this setting.
        gl.glPixelStorei(GLConstants.GL_PACK_LSB_FIRST.getValue(), raw.lsbFirst);
        // 128 bytes hold the 32 by 32 one-bit stipple mask, which is 32 rows of 4 bytes each.
        byte[] bytes = new byte[128];
        gl.glGetPolygonStipple(bytes);
        return new RawGLGetPolygonStippleReply(clientIndex, sequenceNumber, bytes);
    }
}
