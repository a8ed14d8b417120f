/*
 * Replays a named single-precision program parameter request, forwarding the program id, the name
 * length, the name and the four-component params to glProgramNamedParameter4fvNV.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramNamedParameter4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramNamedParameter4fvNVRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramNamedParameter4fvNV cmd;

    public GLProgramNamedParameter4fvNVRenderCmd(RawGLrop_ProgramNamedParameter4fvNV cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The name length len is passed as decoded next to the name itself, and it is not
        // recomputed from the name here.
        gl.glProgramNamedParameter4fvNV(this.cmd.id, this.cmd.len, this.cmd.name, this.cmd.params);
    }
}
