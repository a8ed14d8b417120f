/*
 * Binds a buffer object on the renderer, and the command can be built from either a vendor-private
 * request or a decoded render op. Both sources are reduced to the same bind-buffer payload, so run
 * acts the same either way. Inside a render sequence the command runs like any other render
 * command. The extra run method instead looks up the client's context by tag and sends this single
 * command through the shared render sequence runner.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXVendorPrivateRequest;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindBuffer;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.runnables.RunGLRenderCommand;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXClient;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContext;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLBindBufferRenderCmd implements GLRenderCmd {

    private final RawGL_BindBuffer cmd;

    public GLBindBufferRenderCmd(@NotNull RawGLXVendorPrivateRequest raw) {
        this.cmd = raw.bindBuffer;
    }

    public GLBindBufferRenderCmd(@NotNull RawGLrop_BindBuffer bindBuffer) {
        this.cmd = bindBuffer.cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindBuffer(cmd.target, cmd.buffer);
    }

    public void run(@NotNull Client client, int tag) {
        final GLXClient glXClient = (GLXClient)client.getGlxClient();
        assert glXClient != null;
        final GLXContext glXContext = glXClient.getContextFromTag(tag);
        assert glXContext != null;
        // The command is wrapped as a one-element sequence so the shared sequence runner handles
        // it for the tag's context.
        RunGLRenderCommand.runGLRenderSequence(glXContext, new GLRenderCmd[]{this});
    }
}
