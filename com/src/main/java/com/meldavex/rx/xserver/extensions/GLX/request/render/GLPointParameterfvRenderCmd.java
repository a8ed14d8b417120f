/*
 * Stores a decoded PointParameterfv request and, when run, passes its parameter name and float
 * array to the renderer's core call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PointParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLPointParameterfvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_PointParameterfv cmd;

    public
    GLPointParameterfvRenderCmd(
        RawGLrop_PointParameterfv   _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The array reference comes straight from the raw command. Nothing is copied or resized in
        // this class.
        _gl.glPointParameterfv(cmd.pname, cmd.params);
    }
}
