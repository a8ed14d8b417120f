/*
 * Replays a client's glEvalPoint2 request, evaluating the two-dimensional grid at point i, j.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalPoint2;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalPoint2RenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalPoint2 cmd;

    public GLEvalPoint2RenderCmd(RawGLrop_EvalPoint2 cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // Both grid indices pass through unchanged, i first.
        gl.glEvalPoint2(cmd.i, cmd.j);
    }
}
