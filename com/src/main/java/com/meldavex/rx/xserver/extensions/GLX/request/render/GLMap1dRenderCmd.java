/*
 * Replays a decoded Map1d render request via glMap1d, deriving the stride from the target.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Map1d;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMap1dRenderCmd implements GLRenderCmd {

    private final RawGLrop_Map1d cmd;

    public GLMap1dRenderCmd(RawGLrop_Map1d cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The getKSize value for the target becomes the stride, so points are read packed: stride
        // 3 with order 4 covers 12 values.
        int size = GLConstants.getKSize(cmd.target);
        gl.glMap1d(cmd.target, cmd.u1, cmd.u2, size, cmd.order, cmd.points);
    }
}
