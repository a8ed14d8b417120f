/*
 * Wraps a decoded PolygonMode request. When run, it passes the face selector and the rasterization
 * mode to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonMode;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPolygonModeRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PolygonMode  cmd;

    public
    GLPolygonModeRenderCmd(
        RawGLrop_PolygonMode    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The face comes before the mode, matching the order of the renderer method's arguments.
        _gl.glPolygonMode(cmd.face, cmd.mode);
    }
}
