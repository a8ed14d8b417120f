/*
 * Looks up a shader uniform location: run passes the requested program and the uniform name,
 * converted to bytes, to the context's GL renderer and returns the location it gets back in a
 * reply tagged with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformLocationReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetUniformLocation;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetUniformLocationSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetUniformLocation> {
    public GLGetUniformLocationSingleCmd(final Client client, final RawGLsop_GetUniformLocation r) {
        super(client, r);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender glRender = glXContext.getGL();
        int clientIndex = getClientIndex();
        // The location goes into the reply unchanged, whatever value the renderer returns; the
        // reply is built with a fixed trailing argument of 1.
        int ret = glRender.glGetUniformLocation(raw.program, raw.name.getBytes());
        return new RawGLGetUniformLocationReply(clientIndex, sequenceNumber, ret, 1);
    }
}
