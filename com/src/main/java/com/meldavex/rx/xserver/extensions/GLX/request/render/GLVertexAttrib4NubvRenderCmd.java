/*
 * Replays a decoded VertexAttrib4Nubv request, forwarding its index and v to
 * glVertexAttrib4NubvARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nubv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4NubvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4Nubv cmd;

    public GLVertexAttrib4NubvRenderCmd(RawGLrop_VertexAttrib4Nubv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Raw values in v are handed over unscaled, and mapping them to the normalized range
        // belongs to the backend call.
        gl.glVertexAttrib4NubvARB(cmd.index, cmd.v);
    }
}
