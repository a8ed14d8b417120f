/*
 * Serves the GL single request that creates a program object. run calls the context's GL renderer
 * with no arguments. It returns the new handle in a reply carrying this request's client index and
 * sequence number. This class offers only the parsed-struct constructor.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCreateProgramObjectReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_CreateProgramObject;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLCreateProgramObjectSingleCmd extends GLXRenderSingleRequest<RawGLsop_CreateProgramObject>
{
    public GLCreateProgramObjectSingleCmd(Client client, RawGLsop_CreateProgramObject cmd)
    {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();
        int ret = gl.glCreateProgramObjectARB();
        return new RawGLCreateProgramObjectReply(clientIndex, sequenceNumber, ret);
    }

}
