/*
 * Answers a GLX single request for a float texture parameter without a mipmap level: the parameter
 * name fixes the buffer size, the context's GL renderer fills the buffer for the given target, and
 * the values go back in a float reply with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterfvReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexParameterfv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexParameterfvSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexParameterfv> {
    public GLGetTexParameterfvSingleCmd(final Client client, final RawGLsop_GetTexParameterfv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender glRender = glXContext.getGL();
        // Unlike the level queries, target and pname are passed as plain fields with no .value
        // unwrapping, and the findSize count serves as both array length and reply count.
        int n = GLConstants.findSize(raw.pname);
        float[] params = new float[n];
        int clientIndex = getClientIndex();
        glRender.glGetTexParameterfv(raw.target, raw.pname, params);
        return new RawGLGetTexParameterfvReply(clientIndex, sequenceNumber, new RawGLXNewSingleFloat(n, params[0], params));
    }
}
