/*
 * Replays a client's glEvalCoord1dv request by evaluating the enabled one-dimensional maps at the
 * request's double u value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalCoord1dvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalCoord1dv cmd;

    public GLEvalCoord1dvRenderCmd(RawGLrop_EvalCoord1dv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(final IGLRender gl, GLXContextThreadData threadData)
    {
        // The single u value goes to the scalar glEvalCoord1d form.
        gl.glEvalCoord1d(cmd.u);
    }
}
