/*
 * Replays a program-parameter request by passing the program, parameter name and integer value
 * from the decoded request to the renderer's glProgramParameteriEXT.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramParameteriEXT;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramParameteriEXTRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramParameteriEXT cmd;

    public GLProgramParameteriEXTRenderCmd(RawGLrop_ProgramParameteriEXT cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // All three values go through unchanged, so any check on the program or on pname is left
        // to the renderer.
        gl.glProgramParameteriEXT(this.cmd.program, this.cmd.pname, this.cmd.value);
    }
}
