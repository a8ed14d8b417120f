/*
 * Wraps a decoded PointParameterfvARB request so that its parameter name and float array can be
 * replayed through the renderer's ARB-suffixed call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfvARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameterfvARBRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameterfvARB  cmd;

    public
    GLPointParameterfvARBRenderCmd(
        RawGLrop_PointParameterfvARB    _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The params array is passed as stored. How many entries are read depends on the parameter
        // name and on the renderer.
        _gl.glPointParameterfvARB(cmd.pname, cmd.params);
    }
}
