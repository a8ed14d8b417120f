/*
 * Replays a decoded Normal3dv request by passing its three-double vector to the renderer's
 * matching normal call.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLNormal3dvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Normal3dv    cmd;

    public
    GLNormal3dvRenderCmd(
        RawGLrop_Normal3dv  _cmd
    ) {
        // The command is kept by reference, so each run sends whatever vector the raw command
        // holds at that moment.
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        _gl.glNormal3dv(cmd.v);
    }
}
