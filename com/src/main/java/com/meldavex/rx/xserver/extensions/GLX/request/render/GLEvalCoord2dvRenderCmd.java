/*
 * Replays a client's glEvalCoord2dv request by evaluating the enabled two-dimensional maps at the
 * request's double u0 and u1.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord2dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalCoord2dvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalCoord2dv cmd;

    public GLEvalCoord2dvRenderCmd(RawGLrop_EvalCoord2dv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(final IGLRender gl, GLXContextThreadData threadData)
    {
        // Both coordinates go to the scalar two-argument form, u0 first.
        gl.glEvalCoord2d(cmd.u0, cmd.u1);
    }
}
