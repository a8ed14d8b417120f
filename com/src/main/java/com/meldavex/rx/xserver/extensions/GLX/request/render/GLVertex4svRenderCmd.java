/*
 * Replays a decoded Vertex4sv request by handing its v field to the backend's glVertex4sv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Vertex4sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertex4svRenderCmd implements GLRenderCmd {

    private final RawGLrop_Vertex4sv cmd;

    public GLVertex4svRenderCmd(RawGLrop_Vertex4sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Nothing is converted here, and v reaches the backend exactly as the decoder stored it.
        gl.glVertex4sv(cmd.v);
    }
}
