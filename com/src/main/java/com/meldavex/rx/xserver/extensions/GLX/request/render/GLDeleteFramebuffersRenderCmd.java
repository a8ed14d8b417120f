/*
 * Replays a decoded DeleteFramebuffers request against the IGLRender backend, passing along the
 * count and the id list it was built with.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteFramebuffers;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDeleteFramebuffersRenderCmd implements GLRenderCmd {

    private final RawGLrop_DeleteFramebuffers cmd;

    public GLDeleteFramebuffersRenderCmd(RawGLrop_DeleteFramebuffers cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The n and ids values go to the backend as two separate arguments, in the order they were
        // decoded.
        gl.glDeleteFramebuffers(cmd.n, cmd.ids);
    }
}
