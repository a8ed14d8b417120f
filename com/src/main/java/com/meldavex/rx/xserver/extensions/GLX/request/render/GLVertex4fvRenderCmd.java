/*
 * Replays a decoded Vertex4fv request by passing its v field straight to glVertex4fv on the
 * backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex4fvRenderCmd implements GLRenderCmd {

    /**
     * Final reference to the decoded request, set once by the constructor and read only by run.
     */
    private final RawGLrop_Vertex4fv cmd;

    public GLVertex4fvRenderCmd(RawGLrop_Vertex4fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertex4fv(cmd.v);
    }
}
