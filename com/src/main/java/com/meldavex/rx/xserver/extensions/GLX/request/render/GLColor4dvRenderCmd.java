/*
 * Holds one decoded Color4dv request. When run, it sets the current color by passing the request's
 * v field unchanged to gl.glColor4dv. The threadData argument is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4dvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4dv cmd;

    public GLColor4dvRenderCmd(RawGLrop_Color4dv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4dv(cmd.v);
    }
}
