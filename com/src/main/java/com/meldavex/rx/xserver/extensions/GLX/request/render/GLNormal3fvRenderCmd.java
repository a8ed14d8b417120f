/*
 * Stores a decoded Normal3fv request and, when run, hands its three-float vector to the renderer
 * as the current normal.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLNormal3fvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Normal3fv    cmd;

    public
    GLNormal3fvRenderCmd(
        RawGLrop_Normal3fv  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The float array is forwarded as is, with no normalization or bounds check in this class.
        _gl.glNormal3fv(cmd.v);
    }
}
