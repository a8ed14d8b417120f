/*
 * Replays a decoded Ortho request on a renderer by passing its six clipping-plane values. The
 * order is left, right, bottom, top, near, far.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Ortho;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLOrthoRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Ortho    cmd;

    public
    GLOrthoRenderCmd(
        RawGLrop_Ortho  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The argument order must match the IGLRender signature. Swapping left with right, or
        // bottom with top, would mirror the projection without raising any error.
        _gl.glOrtho(
            cmd.left, cmd.right, cmd.bottom, cmd.top,
            cmd.zNear, cmd.zFar
        );
    }
}
