/*
 * Replays a decoded LoadMatrixf render request by passing its float matrix array unchanged to
 * glLoadMatrixf on the renderer given to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadMatrixf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLoadMatrixfRenderCmd implements GLRenderCmd {

    private final RawGLrop_LoadMatrixf cmd;

    public GLLoadMatrixfRenderCmd(RawGLrop_LoadMatrixf cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The array is forwarded exactly as decoded, with no length check here.
        gl.glLoadMatrixf(cmd.newMatrix);
    }
}
