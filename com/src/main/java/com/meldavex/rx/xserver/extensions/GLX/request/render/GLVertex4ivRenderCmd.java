/*
 * Replays a decoded Vertex4iv request, forwarding its v field to glVertex4iv on the IGLRender
 * backend.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex4ivRenderCmd implements GLRenderCmd {

    private final RawGLrop_Vertex4iv cmd;

    public GLVertex4ivRenderCmd(RawGLrop_Vertex4iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Each run issues exactly one backend call with the same v, so replaying the command twice
        // emits the vertex twice.
        gl.glVertex4iv(cmd.v);
    }
}
