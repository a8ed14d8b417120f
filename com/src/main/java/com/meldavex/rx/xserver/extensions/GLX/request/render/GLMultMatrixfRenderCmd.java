/*
 * Replays a decoded MultMatrixf render request by passing its matrix field to the renderer's
 * glMultMatrixf.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultMatrixf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultMatrixfRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultMatrixf cmd;

    public GLMultMatrixfRenderCmd(RawGLrop_MultMatrixf cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The matrix is passed as stored, so the renderer receives the values exactly as decoded
        // from the request.
        gl.glMultMatrixf(cmd.matrix);
    }
}
