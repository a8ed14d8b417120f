/*
 * Replays a decoded ClampColor render op, setting through the GL interface whether colors for the
 * given target are clamped.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClampColor;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClampColorRenderCmd implements GLRenderCmd {

    private final RawGLrop_ClampColor cmd;

    public GLClampColorRenderCmd(RawGLrop_ClampColor cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // target selects which color path is affected and clamp gives the mode, both passed
        // through exactly as decoded.
        gl.glClampColor(cmd.target, cmd.clamp);
    }
}
