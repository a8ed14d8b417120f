/*
 * Replays a client's glEvalCoord2fv request by evaluating the enabled two-dimensional maps at the
 * request's float u0 and u1.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalCoord2fvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalCoord2fv cmd;

    public GLEvalCoord2fvRenderCmd(RawGLrop_EvalCoord2fv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Both coordinates go to the scalar two-argument form, u0 first.
        gl.glEvalCoord2f(cmd.u0, cmd.u1);
    }
}
