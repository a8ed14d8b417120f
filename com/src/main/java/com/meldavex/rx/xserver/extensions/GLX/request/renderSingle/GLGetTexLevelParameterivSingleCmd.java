/*
 * Integer counterpart of the float level query: run sizes an int buffer from the parameter name,
 * has the context's GL renderer fill it for the requested target, mipmap level and name, and
 * returns an integer reply tagged with the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexLevelParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexLevelParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexLevelParameteriv> {
    public GLGetTexLevelParameterivSingleCmd(final Client client, final RawGLsop_GetTexLevelParameteriv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender glRender = glXContext.getGL();
        // Target and pname arrive wrapped and are read through .value, while level is a plain
        // field; the count from findSize is also the count written into the reply.
        int n = GLConstants.findSize(raw.pname.value);
        int[] params = new int[n];
        int clientIndex = getClientIndex();
        glRender.glGetTexLevelParameteriv(raw.target.value, raw.level, raw.pname.value, params);

        return new RawGLGetTexParameterivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
    }
}
