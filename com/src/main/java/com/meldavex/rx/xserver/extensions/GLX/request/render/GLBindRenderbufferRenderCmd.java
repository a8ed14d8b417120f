/*
 * Replays a decoded bind-renderbuffer op by passing its target and renderbuffer fields to
 * glBindRenderbuffer, the same call the NV form uses, without recording anything in the context
 * thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindRenderbuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBindRenderbufferRenderCmd implements GLRenderCmd {

    private final RawGLrop_BindRenderbuffer cmd;

    public GLBindRenderbufferRenderCmd(RawGLrop_BindRenderbuffer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBindRenderbuffer(cmd.target, cmd.renderbuffer);
    }
}
