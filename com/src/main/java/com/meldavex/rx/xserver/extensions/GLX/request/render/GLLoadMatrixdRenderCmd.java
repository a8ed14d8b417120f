/*
 * Replays a decoded LoadMatrixd render request by passing its double matrix array unchanged to
 * glLoadMatrixd on the renderer given to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadMatrixd;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLoadMatrixdRenderCmd implements GLRenderCmd {

    private final RawGLrop_LoadMatrixd cmd;

    public GLLoadMatrixdRenderCmd(RawGLrop_LoadMatrixd cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The array is forwarded exactly as decoded, with no length check here.
        gl.glLoadMatrixd(cmd.newMatrix);
    }
}
