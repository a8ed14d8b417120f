/*
 * Replays a decoded PointSize request by passing its single size value to the renderer's
 * point-size call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointSize;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointSizeRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointSize    cmd;

    public
    GLPointSizeRenderCmd(
        RawGLrop_PointSize  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The size is forwarded without any range check in this class.
        _gl.glPointSize(cmd.size);
    }
}
