/*
 * Replays a decoded VertexAttrib2fv request, handing its index and v array to glVertexAttrib2fvARB
 * on the backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib2fvRenderCmd implements GLRenderCmd {

    /**
     * The decoded request is kept by reference and read only when run fires, never at
     * construction.
     */
    private final RawGLrop_VertexAttrib2fv cmd;

    public GLVertexAttrib2fvRenderCmd(RawGLrop_VertexAttrib2fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertexAttrib2fvARB(cmd.index, cmd.v);
    }
}
