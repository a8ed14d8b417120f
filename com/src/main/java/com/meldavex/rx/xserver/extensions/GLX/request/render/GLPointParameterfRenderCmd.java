/*
 * Replays a decoded PointParameterf request by sending one parameter name and one float value to
 * the renderer's core point-parameter call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameterfRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameterf  cmd;

    public
    GLPointParameterfRenderCmd(
        RawGLrop_PointParameterf    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // Only a single scalar is sent. Parameters that take vectors go through the separate fv
        // command.
        _gl.glPointParameterf(cmd.pname, cmd.param);
    }
}
