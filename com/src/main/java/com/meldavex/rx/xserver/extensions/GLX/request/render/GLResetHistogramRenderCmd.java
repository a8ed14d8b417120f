/*
 * Holds one decoded ResetHistogram op; running it passes the op's target unchanged to the
 * renderer's glResetHistogram, which clears that histogram's counts.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ResetHistogram;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLResetHistogramRenderCmd implements GLRenderCmd {
    private final RawGLrop_ResetHistogram cmd;

    public GLResetHistogramRenderCmd(RawGLrop_ResetHistogram cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // target is read when run is called, not when the command is built.
        gl.glResetHistogram(cmd.target);
    }

}
