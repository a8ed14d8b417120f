/*
 * Replays a decoded VertexAttrib1dv request, forwarding its attribute index and v to
 * glVertexAttrib1dARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1dvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1dv cmd;

    public GLVertexAttrib1dvRenderCmd(RawGLrop_VertexAttrib1dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The ARB name used here has no v suffix; the index goes first, then v.
        gl.glVertexAttrib1dARB(cmd.index, cmd.v);
    }
}
