/*
 * Replays a decoded Minmax render request by passing its target, internal format and sink flag to
 * the renderer's glMinmax.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Minmax;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMinmaxRenderCmd implements GLRenderCmd {
    private final RawGLrop_Minmax cmd;

    public GLMinmaxRenderCmd(RawGLrop_Minmax cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The sink field arrives as a number and becomes a boolean here: 0 gives false, and any
        // other value, such as 1, gives true.
        gl.glMinmax(cmd.target,cmd.internalformat,cmd.sink != 0);
    }
}
