/*
 * Replays a decoded VertexAttrib4Nsv request by passing its index and v to the backend's
 * normalized short ARB call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nsv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NsvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Nsv cmd;

    public GLVertexAttrib4NsvRenderCmd(RawGLrop_VertexAttrib4Nsv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v keeps its raw values here, and turning them into the normalized range is left to the
        // backend method.
        gl.glVertexAttrib4NsvARB(cmd.index, cmd.v);
    }
}
