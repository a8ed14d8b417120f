/*
 * Replays a decoded VertexAttrib2dv request, forwarding its attribute index and v to
 * glVertexAttrib2dvARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib2dvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib2dv cmd;

    public GLVertexAttrib2dvRenderCmd(RawGLrop_VertexAttrib2dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The v field is passed whole, and the command does no slicing or conversion of its
        // components.
        gl.glVertexAttrib2dvARB(cmd.index, cmd.v);
    }
}
