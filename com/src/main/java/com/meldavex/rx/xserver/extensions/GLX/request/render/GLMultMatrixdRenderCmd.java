/*
 * Replays a decoded MultMatrixd render request by passing its matrix field to the renderer's
 * glMultMatrixd.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultMatrixd;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultMatrixdRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultMatrixd cmd;

    public GLMultMatrixdRenderCmd(RawGLrop_MultMatrixd cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The matrix is passed as stored, so the renderer receives the values exactly as decoded
        // from the request.
        gl.glMultMatrixd(cmd.matrix);
    }
}
