/*
 * Holds one decoded Color4usv request. When run, it sets the current color by passing the
 * request's v field unchanged to gl.glColor4usv. No conversion or range check is done here, and
 * threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4usv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4usvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4usv cmd;

    public GLColor4usvRenderCmd(RawGLrop_Color4usv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4usv(cmd.v);
    }
}
