/*
 * Replays a client's glFogCoorddv request by setting the current fog coordinate from the request's
 * double value.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FogCoorddv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLFogCoorddvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_FogCoorddv cmd;

    public GLFogCoorddvRenderCmd(RawGLrop_FogCoorddv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The single value goes to the scalar glFogCoordd form.
        gl.glFogCoordd(cmd.v);
    }
}
