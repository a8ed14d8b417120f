/*
 * Replays a request that sets a run of single-precision program parameters, forwarding the target,
 * the starting index, the count num and params to glProgramParameters4fvNV.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameters4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramParameters4fvNVRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramParameters4fvNV cmd;

    public GLProgramParameters4fvNVRenderCmd(RawGLrop_ProgramParameters4fvNV cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // num counts the parameters to set starting at index, and nothing here checks that params
        // is large enough for that count.
        gl.glProgramParameters4fvNV(this.cmd.target, this.cmd.index, this.cmd.num, this.cmd.params);
    }
}
