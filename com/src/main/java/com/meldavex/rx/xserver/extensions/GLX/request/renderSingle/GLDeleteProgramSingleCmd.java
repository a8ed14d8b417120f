/*
 * Handles the GL single request that deletes one program. run reads the program name from the
 * request data and passes it to the context's GL renderer. It returns null, so there is no reply
 * object.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DeleteProgram;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GLDeleteProgramSingleCmd extends GLXRenderSingleRequest<RawGLsop_DeleteProgram>
{
    /**
     * Only the parsed-struct constructor is offered for this command.
     */
    public GLDeleteProgramSingleCmd(Client client, RawGLsop_DeleteProgram cmd)
    {
        super(client, cmd);
    }

    @Override
    @Nullable
    public RawReply run(@NotNull GLXContext glXContext)
    {
        IGLRender gl = glXContext.getGL();
        gl.glDeleteProgram(raw.data.program);
        return null;
    }
}
