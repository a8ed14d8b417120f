/*
 * Replays a decoded VertexAttrib4bv request by forwarding its index and v to glVertexAttrib4bvARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4bv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4bvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4bv cmd;

    public GLVertexAttrib4bvRenderCmd(RawGLrop_VertexAttrib4bv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Uses the plain ARB byte call, not the normalized one, and passes v unchanged with index
        // first.
        gl.glVertexAttrib4bvARB(cmd.index, cmd.v);
    }
}
