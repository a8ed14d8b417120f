/*
 * Replays a decoded VertexAttrib4dv request, forwarding its attribute index and v to
 * glVertexAttrib4dvARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4dvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4dv cmd;

    public GLVertexAttrib4dvRenderCmd(RawGLrop_VertexAttrib4dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Makes a single backend call per run, with the decoded index and v array passed in that
        // order.
        gl.glVertexAttrib4dvARB(cmd.index, cmd.v);
    }
}
