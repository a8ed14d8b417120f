/*
 * Replays a decoded VertexAttrib4fv request, passing its index and v array to glVertexAttrib4fvARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4fvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4fv cmd;

    public GLVertexAttrib4fvRenderCmd(RawGLrop_VertexAttrib4fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v is read when run executes, so later runs reuse the same decoded components.
        gl.glVertexAttrib4fvARB(cmd.index, cmd.v);
    }
}
