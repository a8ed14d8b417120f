/*
 * Replays a client's glEnableVertexAttribArray render request on the server's GL.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EnableVertexAttribArray;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLEnableVertexAttribArrayRenderCmd implements GLRenderCmd
{
    private final RawGLrop_EnableVertexAttribArray cmd;

    public GLEnableVertexAttribArrayRenderCmd(RawGLrop_EnableVertexAttribArray cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The request's index goes unchanged to the ARB entry point, enabling the generic vertex
        // attribute array at that index.
        gl.glEnableVertexAttribArrayARB(cmd.index);
    }
}
