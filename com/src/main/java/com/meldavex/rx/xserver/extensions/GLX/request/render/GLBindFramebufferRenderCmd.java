/*
 * Replays a decoded bind-framebuffer op on the renderer and records in the context thread data
 * whether a framebuffer other than 0 is bound.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindFramebuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindFramebufferRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindFramebuffer cmd;

    public GLBindFramebufferRenderCmd(RawGLrop_BindFramebuffer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindFramebuffer(cmd.target, cmd.framebuffer);
        // The flag is set only after the bind call; for example, framebuffer 0 gives false and
        // framebuffer 3 gives true.
        threadData.setFbBound((cmd.framebuffer != 0));
    }
}
