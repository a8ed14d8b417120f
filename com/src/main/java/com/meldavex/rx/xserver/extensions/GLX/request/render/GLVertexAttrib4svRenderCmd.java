/*
 * Replays one decoded VertexAttrib4sv render command on a GL renderer: the raw command is kept at
 * construction, and run hands its attribute index and four short values to the ARB entry point
 * without reading the thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLVertexAttrib4svRenderCmd implements GLRenderCmd {

    private final RawGLrop_VertexAttrib4sv cmd;

    public GLVertexAttrib4svRenderCmd(RawGLrop_VertexAttrib4sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glVertexAttrib4svARB(cmd.index, cmd.v);
    }
}
