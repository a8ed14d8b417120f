/*
 * Replays a client's glEvalPoint1 request, evaluating the one-dimensional grid at point i.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalPoint1;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalPoint1RenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalPoint1 cmd;

    public GLEvalPoint1RenderCmd(RawGLrop_EvalPoint1 cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The grid index i passes through unchanged.
        gl.glEvalPoint1(cmd.i);
    }
}
