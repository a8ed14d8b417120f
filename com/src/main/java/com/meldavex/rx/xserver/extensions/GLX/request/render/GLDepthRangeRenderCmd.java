/*
 * Replays a decoded DepthRange request by passing its near and far values to the backend in that
 * order.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthRange;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLDepthRangeRenderCmd implements GLRenderCmd {

    private final RawGLrop_DepthRange cmd;

    public GLDepthRangeRenderCmd(RawGLrop_DepthRange cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Argument order matters: zNear comes first, then zFar, and swapping them would invert the
        // mapped depth range.
        gl.glDepthRange(cmd.zNear, cmd.zFar);
    }
}
