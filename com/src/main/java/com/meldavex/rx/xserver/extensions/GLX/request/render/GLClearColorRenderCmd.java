/*
 * Replays a decoded ClearColor render op, setting the RGBA color used when the color buffer is
 * later cleared.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearColor;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearColorRenderCmd implements GLRenderCmd {
    private final RawGLrop_ClearColor cmd;

    public GLClearColorRenderCmd(RawGLrop_ClearColor cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Only stores the clear color; a later GLClearRenderCmd with the color bit in its mask
        // does the actual clearing.
        gl.glClearColor(cmd.red, cmd.green, cmd.blue, cmd.alpha);
    }
}
