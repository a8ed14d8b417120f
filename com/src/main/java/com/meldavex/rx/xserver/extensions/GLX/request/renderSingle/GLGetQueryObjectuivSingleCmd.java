/*
 * Answers a GLX single request that asks for an unsigned-integer parameter of a GL query object.
 * It takes the context's GL renderer and asks it for the value named by pname on the object id
 * carried in the raw request. It then wraps the one returned value in a reply tagged with the
 * client index and the request's sequence number. The fields raw and sequenceNumber and the method
 * getClientIndex come from the GLXRenderSingleRequest base.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetQueryObjectuivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetQueryObjectuiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetQueryObjectuivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetQueryObjectuiv> {
    public GLGetQueryObjectuivSingleCmd(Client client, RawGLsop_GetQueryObjectuiv cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        int n = (1);
        // The GL call writes its result through this output array, and only slot 0 is read back
        // for the reply.
        final int params[] = new int[1];
        int clientIndex = getClientIndex();
        gl.glGetQueryObjectuiv(raw.id, raw.pname, params);

        // The reply gets a count of 1, the value itself and the backing array.
        return new RawGLGetQueryObjectuivReply(clientIndex, sequenceNumber, new RawGLXNewSingleInteger(1, params[0], params));
    }
}
