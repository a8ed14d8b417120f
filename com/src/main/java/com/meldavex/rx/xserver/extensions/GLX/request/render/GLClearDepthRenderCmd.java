/*
 * Replays a decoded ClearDepth render op, setting the value the depth buffer takes when a later
 * clear includes it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearDepth;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearDepthRenderCmd implements GLRenderCmd {
    private final RawGLrop_ClearDepth cmd;

    public GLClearDepthRenderCmd(RawGLrop_ClearDepth cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Forwards the decoded depth unchanged; no range check happens at this point.
        gl.glClearDepth(cmd.depth);
    }
}
