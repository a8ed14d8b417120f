/*
 * Replays a decoded VertexAttrib1sv request, handing its index and v to glVertexAttrib1sARB on the
 * backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib1svRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib1sv cmd;

    public GLVertexAttrib1svRenderCmd(RawGLrop_VertexAttrib1sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Field order is fixed, with the attribute index first and the value second, matching the
        // ARB call.
        gl.glVertexAttrib1sARB(cmd.index, cmd.v);
    }
}
