/*
 * Wraps a decoded Normal3iv request. On replay it sets the current normal on the renderer from the
 * three-int vector.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class
    GLNormal3ivRenderCmd
    implements GLRenderCmd
{
    private final RawGLrop_Normal3iv    cmd;

    public
    GLNormal3ivRenderCmd(
        RawGLrop_Normal3iv  _cmd
    ) {
        cmd = _cmd;
    }

    @Override
    public void run(final IGLRender _gl, GLXContextThreadData _threadData) {
        // The integer vector is passed through untouched. Any scaling to floating point is left to
        // the renderer.
        _gl.glNormal3iv(cmd.v);
    }
}
