/*
 * Replays a request that sets one single-precision environment parameter of an ARB program,
 * passing the target, index and params from the request to glProgramEnvParameter4fvARB.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramEnvParameter4fvARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramEnvParameter4fvARBRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramEnvParameter4fvARB cmd;

    public GLProgramEnvParameter4fvARBRenderCmd(RawGLrop_ProgramEnvParameter4fvARB cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // params is handed over as decoded, and no check is made here on its length or on the
        // index.
        gl.glProgramEnvParameter4fvARB(this.cmd.target, this.cmd.index, this.cmd.params);
    }
}
