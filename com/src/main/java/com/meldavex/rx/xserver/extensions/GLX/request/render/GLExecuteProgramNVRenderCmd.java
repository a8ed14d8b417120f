/*
 * Replays a client's glExecuteProgramNV request, running the program with the request's id for its
 * target.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ExecuteProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLExecuteProgramNVRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ExecuteProgramNV cmd;

    public GLExecuteProgramNVRenderCmd(RawGLrop_ExecuteProgramNV cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The target, program id and params from the request pass through unchanged.
        gl.glExecuteProgramNV(cmd.target, cmd.id, cmd.params);
    }
}
