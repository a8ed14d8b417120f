/*
 * Holds one decoded Color4sv request. When run, it sets the current color by passing the request's
 * v field unchanged to gl.glColor4sv. No conversion is done and threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4svRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4sv cmd;

    public GLColor4svRenderCmd(RawGLrop_Color4sv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4sv(cmd.v);
    }
}
