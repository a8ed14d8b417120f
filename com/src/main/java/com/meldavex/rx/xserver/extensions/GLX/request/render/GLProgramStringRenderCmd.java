/*
 * Replays a program-string request. It unwraps the target and format to their value fields,
 * converts the program text to bytes, and passes them with the decoded length to
 * glProgramStringARB.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramString;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramStringRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramString cmd;

    public GLProgramStringRenderCmd(RawGLrop_ProgramString cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The decoded len is passed as is and is not derived from the byte array that getBytes
        // produces.
        gl.glProgramStringARB(this.cmd.target.value, this.cmd.format.value,
                this.cmd.len, this.cmd.program.getBytes());
    }
}
