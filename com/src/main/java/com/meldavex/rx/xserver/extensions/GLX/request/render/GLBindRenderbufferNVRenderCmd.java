/*
 * Replays a decoded NV bind-renderbuffer op through the renderer's plain glBindRenderbuffer,
 * passing target and renderbuffer as decoded; unlike the framebuffer binds, it records no binding
 * state in the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindRenderbufferNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindRenderbufferNVRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindRenderbufferNV cmd;

    public GLBindRenderbufferNVRenderCmd(RawGLrop_BindRenderbufferNV cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindRenderbuffer(cmd.target, cmd.renderbuffer);
    }
}
