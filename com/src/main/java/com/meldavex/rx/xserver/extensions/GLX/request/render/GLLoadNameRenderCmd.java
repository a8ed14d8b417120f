/*
 * Forwards a decoded LoadName render request by passing its name value unchanged to glLoadName on
 * the renderer supplied to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadName;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLoadNameRenderCmd implements GLRenderCmd {
    private final RawGLrop_LoadName cmd;

    public GLLoadNameRenderCmd(RawGLrop_LoadName cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // threadData is not consulted; the call depends only on the stored request.
        gl.glLoadName(cmd.name);
    }
}
