/*
 * Replays a decoded Vertex4dv request, forwarding its v field to the backend's glVertex4dv when
 * run is invoked.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex4dvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Vertex4dv cmd;

    public GLVertex4dvRenderCmd(RawGLrop_Vertex4dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v is read at run time, not at construction, so the values used are those present when
        // the command executes.
        gl.glVertex4dv(cmd.v);
    }
}
