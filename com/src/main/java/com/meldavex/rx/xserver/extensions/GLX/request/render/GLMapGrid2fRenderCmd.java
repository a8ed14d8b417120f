/*
 * Replays a decoded MapGrid2f render request by passing un, u1, u2, vn, v1 and v2 unchanged to
 * glMapGrid2f on the given renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid2f;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMapGrid2fRenderCmd implements GLRenderCmd {

    private final RawGLrop_MapGrid2f cmd;

    public GLMapGrid2fRenderCmd(RawGLrop_MapGrid2f cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Each direction is given as its count and then its bounds, with u before v.
        gl.glMapGrid2f(cmd.un, cmd.u1, cmd.u2, cmd.vn, cmd.v1, cmd.v2);
    }
}
