/*
 * Answers a GLX single request for one integer property of an ARB program. run passes the
 * request's program and pname to the context's GL renderer, which writes the value into a
 * one-element array. The value then goes into a reply with a fixed count of one, addressed by
 * client index and sequence number. A second constructor adapts a vendor-private-with-reply
 * request into the same decoded operation.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramivARBReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateWithReplyRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramivARB;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetProgramivARBSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetProgramivARB> {

    public GLGetProgramivARBSingleCmd(Client client, RawGLsop_GetProgramivARB cmd) {
        super(client, cmd);
    }

    public GLGetProgramivARBSingleCmd(Client client, @NotNull RawGLXVendorPrivateWithReplyRequest r) {
        super(client,
                r.getOpcode(),
                r.getMinorOpcode(),
                new RawGLsop_GetProgramivARB(r.clientIndex, r.sequenceNumber, r.tag, r.getProgramiv));
    }

    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {

        IGLRender gl = glXContext.getGL();

        int thisClientNumber = getClientIndex();

        // Only one slot is allocated, so the reply can carry at most a single value for any pname.
        int[] params = new int[1];
        gl.glGetProgramivARB(raw.data.program, raw.data.pname, params);
        // The count is fixed at 1 and only params[0] is passed on.
        return new RawGLGetProgramivARBReply(thisClientNumber, sequenceNumber, 1, params[0]);
    }
}
