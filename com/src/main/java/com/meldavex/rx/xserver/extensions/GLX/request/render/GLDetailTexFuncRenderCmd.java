/*
 * Replays a decoded DetailTexFunc request by forwarding the target, the point count and the points
 * array to the backend's SGIS entry point.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DetailTexFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDetailTexFuncRenderCmd implements GLRenderCmd {

    private final RawGLrop_DetailTexFunc cmd;

    public GLDetailTexFuncRenderCmd(RawGLrop_DetailTexFunc cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The n and points values are passed separately and unchanged, in the order they were
        // decoded.
        gl.glDetailTexFuncSGIS(cmd.target, cmd.n, cmd.points);
    }
}
