/*
 * Replays a client's glEvalMesh1 request, evaluating a one-dimensional mesh over a grid range.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalMesh1;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalMesh1RenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalMesh1 cmd;

    public GLEvalMesh1RenderCmd(RawGLrop_EvalMesh1 cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The mode and the grid range i1 to i2 pass through unchanged, in that order.
        gl.glEvalMesh1(cmd.mode, cmd.i1, cmd.i2);
    }
}
