/*
 * Integer form of the texture parameter query: an int buffer sized by findSize for the parameter
 * name is filled by the context's GL renderer for the given target, then sent back in an integer
 * reply carrying the client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetTexParameterivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetTexParameteriv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetTexParameterivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetTexParameteriv> {
    public GLGetTexParameterivSingleCmd(final Client client, final RawGLsop_GetTexParameteriv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender glRender = glXContext.getGL();
        int n = GLConstants.findSize(raw.pname);
        int[] params = new int[n];
        int clientIndex = getClientIndex();
        // The renderer writes into params in place, so the reply built next sees the filled
        // values; params[0] is sent as the lead value alongside the whole array.
        glRender.glGetTexParameteriv(raw.target, raw.pname, params);
        return new RawGLGetTexParameterivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(n, params[0], params));
    }
}
