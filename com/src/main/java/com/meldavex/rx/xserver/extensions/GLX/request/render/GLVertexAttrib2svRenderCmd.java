/*
 * Replays a decoded VertexAttrib2sv request, passing its attribute index and v to
 * glVertexAttrib2svARB on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib2svRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib2sv cmd;

    public GLVertexAttrib2svRenderCmd(RawGLrop_VertexAttrib2sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Makes one backend call per run, with index first and the v array second.
        gl.glVertexAttrib2svARB(cmd.index, cmd.v);
    }
}
