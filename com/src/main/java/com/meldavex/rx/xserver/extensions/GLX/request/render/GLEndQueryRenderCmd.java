/*
 * Replays a client's glEndQuery render request, ending the active query for the request's target.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EndQuery;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEndQueryRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EndQuery cmd;

    public GLEndQueryRenderCmd(RawGLrop_EndQuery cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(final IGLRender gl, GLXContextThreadData threadData)
    {
        // The target passes through unchanged; the thread data is not used.
        gl.glEndQuery(cmd.target);
    }
}
