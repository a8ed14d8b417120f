/*
 * Unmaps the GL buffer object bound to the requested target and returns the GL result to the
 * client in a reply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.renderSingle;

import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLUnmapBufferReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawReply;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_UnmapBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.request.GLXRenderSingleRequest;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;

import org.jetbrains.annotations.NotNull;

public class GLUnmapBufferSingleCmd extends GLXRenderSingleRequest<RawGLsop_UnmapBuffer> {
    public GLUnmapBufferSingleCmd(Client client, RawGLsop_UnmapBuffer cmd) {
        super(client, cmd);
    }

    @Override
    public RawReply run(@NotNull GLXContext glXContext) throws ErrorException {
        IGLRender gl = glXContext.getGL();
        int clientIndex = getClientIndex();

        // glUnmapBuffer's boolean is sent as 1 for true and 0 for false. A false result in GL
        // means the buffer contents became corrupt while mapped and must be set up again.
        boolean retval = gl.glUnmapBuffer(raw.data.target);
        return new RawGLUnmapBufferReply(clientIndex, sequenceNumber, (retval)
                ? 1
                : 0, 1);
    }
}
