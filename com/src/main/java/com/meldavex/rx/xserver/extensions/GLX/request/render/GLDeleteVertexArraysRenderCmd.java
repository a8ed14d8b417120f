/*
 * Replays a decoded DeleteVertexArrays request by passing its count and its arrays field to the
 * backend's glDeleteVertexArrays.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteVertexArrays;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDeleteVertexArraysRenderCmd implements GLRenderCmd {

    private final RawGLrop_DeleteVertexArrays cmd;

    public GLDeleteVertexArraysRenderCmd(RawGLrop_DeleteVertexArrays cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The field holding the names is called arrays here, not ids as in the framebuffer and
        // renderbuffer commands.
        gl.glDeleteVertexArrays(cmd.n, cmd.arrays);
    }
}
