/*
 * Replays a decoded Map2d render request via glMap2d, deriving both strides from the target and
 * the v order.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Map2d;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMap2dRenderCmd implements GLRenderCmd {

    private final RawGLrop_Map2d cmd;

    public GLMap2dRenderCmd(RawGLrop_Map2d cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        int k = GLConstants.getKSize(cmd.target);
        // v is the inner index: vstride is k and ustride spans one full v row, so k=3 with
        // vorder=4 gives ustride 12.
        int ustride = k * cmd.vorder;
        gl.glMap2d(cmd.target, cmd.u1, cmd.u2, ustride, cmd.uorder, cmd.v1, cmd.v2, k, cmd.vorder, cmd.points);
    }
}
