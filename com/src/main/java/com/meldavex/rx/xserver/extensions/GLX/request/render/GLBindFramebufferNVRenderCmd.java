/*
 * Replays a decoded NV bind-framebuffer op through the plain glBindFramebuffer call and keeps the
 * thread data's bound flag in step.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindFramebufferNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindFramebufferNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindFramebufferNV cmd;

    public GLBindFramebufferNVRenderCmd(RawGLrop_BindFramebufferNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindFramebuffer(cmd.target, cmd.framebuffer);
        // An id of 0 stores false, and any other id, for example 5, stores true.
        threadData.setFbBound((cmd.framebuffer != 0));
    }
}
