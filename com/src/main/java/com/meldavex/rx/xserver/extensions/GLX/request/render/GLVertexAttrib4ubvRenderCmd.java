/*
 * Replays one decoded VertexAttrib4ubv render command: the raw command is kept at construction,
 * and run hands its attribute index and four unsigned byte values to the ARB entry point
 * unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4ubv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4ubvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4ubv cmd;

    public GLVertexAttrib4ubvRenderCmd(RawGLrop_VertexAttrib4ubv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertexAttrib4ubvARB(cmd.index, cmd.v);
    }
}
