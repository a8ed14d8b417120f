/*
 * Replays one decoded VertexAttrib4uiv render command: the raw command is kept at construction,
 * and run hands its attribute index and four unsigned int values to the ARB entry point unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4uiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4uivRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4uiv cmd;

    public GLVertexAttrib4uivRenderCmd(RawGLrop_VertexAttrib4uiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertexAttrib4uivARB(cmd.index, cmd.v);
    }
}
