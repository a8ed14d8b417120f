/*
 * Replays a decoded VertexAttrib3fv request, handing its index and v array to glVertexAttrib3fvARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib3fvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib3fv cmd;

    public GLVertexAttrib3fvRenderCmd(RawGLrop_VertexAttrib3fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Each run repeats the same call, so the command can be replayed without rebuilding it.
        gl.glVertexAttrib3fvARB(cmd.index, cmd.v);
    }
}
