/*
 * Replays a decoded LineWidth render request by passing its width unchanged to glLineWidth on the
 * renderer supplied to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LineWidth;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLineWidthRenderCmd implements GLRenderCmd {
    private final RawGLrop_LineWidth cmd;

    public GLLineWidthRenderCmd(RawGLrop_LineWidth cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The width is neither clamped nor validated before the call.
        gl.glLineWidth(cmd.width);
    }
}
