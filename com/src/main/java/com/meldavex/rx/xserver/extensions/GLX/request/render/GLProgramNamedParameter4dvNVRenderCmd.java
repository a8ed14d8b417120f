/*
 * Replays a named double-precision program parameter request, forwarding the program id, the name
 * length, the name and the four-component params to glProgramNamedParameter4dvNV.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramNamedParameter4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramNamedParameter4dvNVRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramNamedParameter4dvNV cmd;

    public GLProgramNamedParameter4dvNVRenderCmd(RawGLrop_ProgramNamedParameter4dvNV cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The name length len is passed as decoded next to the name itself, and it is not
        // recomputed from the name here.
        gl.glProgramNamedParameter4dvNV(this.cmd.id, this.cmd.len, this.cmd.name, this.cmd.params);
    }
}
