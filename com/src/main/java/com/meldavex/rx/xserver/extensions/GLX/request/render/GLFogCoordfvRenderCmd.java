/*
 * Replays a client's glFogCoordfv request by setting the current fog coordinate from the request's
 * float value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FogCoordfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogCoordfvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_FogCoordfv cmd;

    public GLFogCoordfvRenderCmd(RawGLrop_FogCoordfv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The single value goes to the scalar glFogCoordf form.
        gl.glFogCoordf(cmd.v);
    }
}
