/*
 * Replays one decoded VertexAttrib4usv render command: the raw command is kept at construction,
 * and run hands its attribute index and four unsigned short values to the ARB entry point
 * unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4usv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4usvRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4usv cmd;

    public GLVertexAttrib4usvRenderCmd(RawGLrop_VertexAttrib4usv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertexAttrib4usvARB(cmd.index, cmd.v);
    }
}
