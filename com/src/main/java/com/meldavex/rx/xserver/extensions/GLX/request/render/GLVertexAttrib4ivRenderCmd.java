/*
 * Replays a decoded VertexAttrib4iv request by forwarding its index and v to glVertexAttrib4ivARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4ivRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4iv cmd;

    public GLVertexAttrib4ivRenderCmd(RawGLrop_VertexAttrib4iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The plain integer call is used rather than the normalized one, with v passed unchanged
        // after index.
        gl.glVertexAttrib4ivARB(cmd.index, cmd.v);
    }
}
