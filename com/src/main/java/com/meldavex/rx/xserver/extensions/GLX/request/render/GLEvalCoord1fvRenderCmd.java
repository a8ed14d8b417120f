/*
 * Replays a client's glEvalCoord1fv request by evaluating the enabled one-dimensional maps at the
 * request's float u value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalCoord1fvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalCoord1fv cmd;

    public GLEvalCoord1fvRenderCmd(RawGLrop_EvalCoord1fv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(final IGLRender gl, GLXContextThreadData threadData)
    {
        // The single u value goes to the scalar glEvalCoord1f form.
        gl.glEvalCoord1f(cmd.u);
    }
}
