/*
 * Serves the GL single request that creates a shader object of a requested type. run passes the
 * type from the request data to the context's GL renderer. It returns the resulting handle,
 * unchanged, in a reply with this request's client index and sequence number.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCreateShaderObjectReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CreateShaderObject;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLCreateShaderObjectSingleCmd extends GLXRenderSingleRequest<RawGLsop_CreateShaderObject>
{
    public GLCreateShaderObjectSingleCmd(Client client, RawGLsop_CreateShaderObject cmd)
    {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        // The type is forwarded exactly as the client sent it.
        int ret = gl.glCreateShaderObjectARB(raw.data.type);
        return new RawGLCreateShaderObjectReply(clientIndex, sequenceNumber, ret);
    }

}
