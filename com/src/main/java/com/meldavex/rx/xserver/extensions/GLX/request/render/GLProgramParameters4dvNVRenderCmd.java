/*
 * Replays a request that sets a run of double-precision program parameters, forwarding the target,
 * the starting index, the count num and params to glProgramParameters4dvNV.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameters4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramParameters4dvNVRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramParameters4dvNV cmd;

    public GLProgramParameters4dvNVRenderCmd(RawGLrop_ProgramParameters4dvNV cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // num counts the parameters to set starting at index, and nothing here checks that params
        // is large enough for that count.
        gl.glProgramParameters4dvNV(this.cmd.target, this.cmd.index, this.cmd.num, this.cmd.params);
    }
}
