/*
 * Replays a decoded MapGrid1d render request by passing un, u1 and u2 unchanged to glMapGrid1d on
 * the given renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid1d;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMapGrid1dRenderCmd implements GLRenderCmd {

    private final RawGLrop_MapGrid1d cmd;

    public GLMapGrid1dRenderCmd(RawGLrop_MapGrid1d cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The count un goes first, ahead of the bounds u1 and u2.
        gl.glMapGrid1d(cmd.un, cmd.u1, cmd.u2);
    }
}
