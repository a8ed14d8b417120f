/*
 * Answers whether a GL capability is enabled in the client's context, converting the renderer's
 * boolean to 1 or 0 for a reply addressed by client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsEnabledReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_IsEnabled;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLIsEnabledSingleCmd extends GLXRenderSingleRequest<RawGLsop_IsEnabled> {

    /**
     * Only a dedicated request builds this command, and the capability is read straight from
     * raw.pname rather than through a nested data payload.
     */
    public GLIsEnabledSingleCmd(Client client, RawGLsop_IsEnabled cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        boolean ret = gl.glIsEnabled(raw.pname);
        return new RawGLIsEnabledReply(clientIndex, sequenceNumber, ret ? 1 : 0);
    }
}
