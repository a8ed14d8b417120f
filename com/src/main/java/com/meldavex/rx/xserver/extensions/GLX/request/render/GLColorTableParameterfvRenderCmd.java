/*
 * Replays a ColorTableParameterfv request by forwarding its target, pname and params unchanged to
 * gl.glColorTableParameterfv. Nothing here checks that params holds as many values as pname needs.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorTableParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColorTableParameterfvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ColorTableParameterfv cmd;

    public GLColorTableParameterfvRenderCmd(RawGLrop_ColorTableParameterfv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColorTableParameterfv(cmd.target, cmd.pname, cmd.params);
    }

}
