/*
 * Replays a decoded LineStipple render request, passing its repeat factor and bit pattern
 * unchanged to glLineStipple on the renderer given to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LineStipple;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLineStippleRenderCmd implements GLRenderCmd {

    /**
     * Holds the decoded request for the lifetime of this command.
     */
    private final RawGLrop_LineStipple cmd;

    public GLLineStippleRenderCmd(RawGLrop_LineStipple cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glLineStipple(cmd.factor, cmd.pattern);
    }
}
