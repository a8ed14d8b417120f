/*
 * Holds one decoded Color4iv request. When run, it sets the current color by passing the request's
 * v field unchanged to gl.glColor4iv. No conversion is done and threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4ivRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4iv cmd;

    public GLColor4ivRenderCmd(RawGLrop_Color4iv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4iv(cmd.v);
    }
}
