/*
 * Replays a decoded MapGrid1f render request by passing un, u1 and u2 unchanged to glMapGrid1f on
 * the given renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid1f;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMapGrid1fRenderCmd implements GLRenderCmd {
    private final RawGLrop_MapGrid1f cmd;

    public GLMapGrid1fRenderCmd(RawGLrop_MapGrid1f cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The count un goes first, ahead of the bounds u1 and u2.
        gl.glMapGrid1f(cmd.un, cmd.u1, cmd.u2);
    }
}
