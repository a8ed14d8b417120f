/*
 * Answers a glGetHandleARB single request by querying the context's GL with the requested pname
 * and returning the resulting handle in a reply with the request's sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHandleReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetHandle;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLGetHandleSingleCmd extends GLXRenderSingleRequest<RawGLsop_GetHandle> {

    public GLGetHandleSingleCmd(Client client, RawGLsop_GetHandle cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) {
        final IGLRender gl = glXContext.getGL();
        final int arrayLen = getClientIndex();
        // The handle is a single int, so unlike the array-valued getters it goes into the reply
        // directly, with no count or value array.
        final int handle = gl.glGetHandleARB(raw.data.pname);
        return new RawGLGetHandleReply(arrayLen, sequenceNumber, handle);
    }
}
