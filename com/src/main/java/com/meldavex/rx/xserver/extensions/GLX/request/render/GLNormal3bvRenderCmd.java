/*
 * Holds a decoded Normal3bv request. When run, it sets the current normal on the given renderer
 * from the request's byte vector.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3bv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLNormal3bvRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Normal3bv    cmd;

    public
    GLNormal3bvRenderCmd(
        RawGLrop_Normal3bv  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // Only the vector is needed for this call, because a normal takes no target or count
        // argument.
        _gl.glNormal3bv(cmd.v);
    }
}
