/*
 * Answers a GLX single request for a float texture parameter of one mipmap level: run sizes a
 * float buffer from the parameter name, lets the context's GL renderer fill it for the requested
 * target, level and name, then returns it in a float reply with the client index and sequence
 * number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexLevelParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexLevelParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexLevelParameterfv> {

    public GLGetTexLevelParameterfvSingleCmd(final Client client, final RawGLsop_GetTexLevelParameterfv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender glRender = glXContext.getGL();
        // The findSize result sets both the buffer length and the reply count, so a result of 4
        // gives four floats, with params[0] also sent as the lead value.
        int n = GLConstants.findSize(raw.pname.value);
        float[] params = new float[n];
        int clientIndex = getClientIndex();
        glRender.glGetTexLevelParameterfv(raw.target.value, raw.level, raw.pname.value, params);

        return new RawGLGetTexParameterfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
    }
}
