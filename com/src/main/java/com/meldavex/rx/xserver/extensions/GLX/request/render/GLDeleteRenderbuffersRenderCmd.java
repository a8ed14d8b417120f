/*
 * Replays a decoded DeleteRenderbuffers request on the IGLRender backend, forwarding the count and
 * the renderbuffer id array unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteRenderbuffers;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDeleteRenderbuffersRenderCmd implements GLRenderCmd {

    private final RawGLrop_DeleteRenderbuffers cmd;

    public GLDeleteRenderbuffersRenderCmd(RawGLrop_DeleteRenderbuffers cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Same shape as framebuffer deletion: the count comes first, then the ids array, both
        // taken straight from the decoded request.
        gl.glDeleteRenderbuffers(cmd.n, cmd.ids);
    }
}
