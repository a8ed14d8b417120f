/*
 * Serves the GLX single request for boolean state values. run sizes the answer for raw.pname from
 * GLConstants.findSize. If that gives no positive size, it falls back to
 * GLGetIntegervSingleCmd.findContextualSize, which also receives the renderer. It then reads that
 * many bytes from the GL renderer into the reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleBoolean;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBooleanvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetBooleanv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetBooleanvSingleCmd
        extends GLXRenderSingleRequest<RawGLsop_GetBooleanv> {

    public GLGetBooleanvSingleCmd(Client client, RawGLsop_GetBooleanv r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();

        int client_index = getClientIndex();

        int n = GLConstants.findSize(raw.pname);
        // Only when the static table gives zero or less is the renderer-aware lookup consulted.
        if (n <= 0) {
            n = GLGetIntegervSingleCmd.findContextualSize(gl, raw.pname);
        }

        byte params[];
        if (n > 0) {
            params = new byte[n];
            gl.glGetBooleanv(raw.pname, params);
        } else {
            // If neither lookup yields a positive size, GL is not queried and the reply reports a
            // single value: n becomes 1 and params holds one 0 byte.
            n = 1;
            params = new byte[]{0};
        }

        return new RawGLGetBooleanvReply(client_index, sequenceNumber,
                new RawGLXNewSingleBoolean(n, params[0], params));
    }
}
