/*
 * Replays a client's glEvalMesh2 request, evaluating a two-dimensional mesh over a grid rectangle.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EvalMesh2;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEvalMesh2RenderCmd implements GLRenderCmd
{
    private final RawGLrop_EvalMesh2 cmd;

    public GLEvalMesh2RenderCmd(RawGLrop_EvalMesh2 cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The argument order is mode, then i1 and i2, then j1 and j2.
        gl.glEvalMesh2(cmd.mode, cmd.i1, cmd.i2, cmd.j1, cmd.j2);
    }
}
