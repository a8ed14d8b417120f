/*
 * Holds one decoded ResetMinmax op; running it passes the op's target unchanged to the renderer's
 * glResetMinmax.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ResetMinmax;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLResetMinmaxRenderCmd implements GLRenderCmd {
    private final RawGLrop_ResetMinmax cmd;

    public GLResetMinmaxRenderCmd(RawGLrop_ResetMinmax cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // target is read when run is called, not when the command is built.
        gl.glResetMinmax(cmd.target);
    }

}
