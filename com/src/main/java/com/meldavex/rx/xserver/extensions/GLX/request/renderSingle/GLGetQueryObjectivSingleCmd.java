/*
 * Answers a GLX single request for an integer result of a query object. run asks the context's GL
 * renderer for the value selected by pname, receives it in a one-element array and returns it in a
 * reply addressed by client index and sequence number. Only an already-decoded operation can build
 * this command, and run declares no checked exception.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetQueryObjectivReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetQueryObjectiv;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetQueryObjectivSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetQueryObjectiv> {

    public GLGetQueryObjectivSingleCmd(Client client, RawGLsop_GetQueryObjectiv cmd) {
        super(client, cmd);
    }

    public RawReply run(@NotNull GLXContext glXContext) {

        IGLRender gl = glXContext.getGL();

        // Sizes both the buffer and the count in the reply, so the two stay equal.
        int nparam = 1;
        int[] params = new int[nparam];
        int thisClientNumber = getClientIndex();

        // Unlike the program commands, id and pname are read directly from raw rather than from
        // raw.data.
        gl.glGetQueryObjectiv(raw.id, raw.pname, params);
        return new RawGLGetQueryObjectivReply(thisClientNumber, sequenceNumber, new RawGLXNewSingleInteger(nparam,
                params[0], params));
    }

}
