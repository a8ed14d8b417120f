/*
 * Replays a decoded VertexAttrib3dv request, forwarding its attribute index and v to
 * glVertexAttrib3dvARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib3dvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib3dv cmd;

    public GLVertexAttrib3dvRenderCmd(RawGLrop_VertexAttrib3dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Values go through untouched, so whatever the decoder placed in v is what the attribute
        // receives.
        gl.glVertexAttrib3dvARB(cmd.index, cmd.v);
    }
}
