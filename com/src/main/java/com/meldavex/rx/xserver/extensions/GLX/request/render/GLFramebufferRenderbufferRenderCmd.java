/*
 * Replays a decoded FramebufferRenderbuffer request: run passes its target, attachment,
 * renderbuffer target and renderbuffer name to glFramebufferRenderbuffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferRenderbuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFramebufferRenderbufferRenderCmd implements GLRenderCmd {

    private final RawGLrop_FramebufferRenderbuffer cmd;

    public GLFramebufferRenderbufferRenderCmd(RawGLrop_FramebufferRenderbuffer cmd) {

        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // These fields are used directly as ints, unlike the FramebufferTexture1D, 2D and 3D
        // commands, which first read a value field.
        gl.glFramebufferRenderbuffer(cmd.target, cmd.attachment, cmd.renderbuffertarget, cmd.renderbuffer);
    }
}
