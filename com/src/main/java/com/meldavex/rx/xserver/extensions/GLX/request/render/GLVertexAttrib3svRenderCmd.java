/*
 * Replays a decoded VertexAttrib3sv request, passing its attribute index and v to
 * glVertexAttrib3svARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib3svRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib3sv cmd;

    public GLVertexAttrib3svRenderCmd(RawGLrop_VertexAttrib3sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The index picks the attribute and v carries its components, both taken directly from the
        // decoded request.
        gl.glVertexAttrib3svARB(cmd.index, cmd.v);
    }
}
