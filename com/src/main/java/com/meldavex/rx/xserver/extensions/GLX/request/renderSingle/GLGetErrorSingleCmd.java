/*
 * Handles a glGetError single request by reading the current error code from the context's GL and
 * returning it in a reply with the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetErrorReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetError;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetErrorSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetError> {

    public GLGetErrorSingleCmd(Client client, RawGLsop_GetError cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        final int arrayLen = getClientIndex();
        // Per the GL standard, glGetError returns one recorded error flag and clears it, so a
        // repeated request reports the next flag or no error.
        int error = gl.glGetError();
        // The code is wrapped as a single GL constant rather than as a counted array of values.
        return new RawGLGetErrorReply(arrayLen, sequenceNumber, new RawGLConstant(error));
    }
}
