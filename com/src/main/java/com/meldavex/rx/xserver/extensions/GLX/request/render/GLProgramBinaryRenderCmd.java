/*
 * Replays a program-binary request by forwarding the program, binary format, binary data and
 * length from the decoded request to the renderer's glProgramBinary.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramBinary;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramBinaryRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramBinary cmd;

    public GLProgramBinaryRenderCmd(RawGLrop_ProgramBinary cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The argument order is program, format, data and then length, and the length is passed as
        // decoded rather than taken from the data.
        gl.glProgramBinary(this.cmd.program, this.cmd.format, this.cmd.binary, this.cmd.len);
    }
}
