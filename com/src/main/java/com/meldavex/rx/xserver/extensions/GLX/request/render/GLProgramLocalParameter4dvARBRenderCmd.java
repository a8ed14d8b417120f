/*
 * Replays a request that sets one double-precision local parameter of an ARB program, passing the
 * target, index and params from the request to glProgramLocalParameter4dvARB.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramLocalParameter4dvARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLProgramLocalParameter4dvARBRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ProgramLocalParameter4dvARB cmd;

    public GLProgramLocalParameter4dvARBRenderCmd(RawGLrop_ProgramLocalParameter4dvARB cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // params is handed over as decoded, and no check is made here on its length or on the
        // index.
        gl.glProgramLocalParameter4dvARB(this.cmd.target, this.cmd.index, this.cmd.params);
    }
}
