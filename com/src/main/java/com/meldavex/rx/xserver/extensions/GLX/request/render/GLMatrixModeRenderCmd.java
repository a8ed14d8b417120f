/*
 * Replays a decoded MatrixMode render request by selecting the matrix mode on the GL renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MatrixMode;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMatrixModeRenderCmd implements GLRenderCmd {
    private final RawGLrop_MatrixMode cmd;

    public GLMatrixModeRenderCmd(RawGLrop_MatrixMode cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The mode field is wrapped, so its value field supplies the code the renderer receives.
        gl.glMatrixMode(cmd.mode.value);
    }
}
