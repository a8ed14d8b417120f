/*
 * Holds one decoded Color4fv request. When run, it sets the current color by passing the request's
 * v field unchanged to gl.glColor4fv. No conversion is done and threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4fvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4fv cmd;

    public GLColor4fvRenderCmd(RawGLrop_Color4fv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4fv(cmd.v);
    }
}
