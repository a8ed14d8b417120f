/*
 * Holds one decoded Color4ubv request. When run, it sets the current color by passing the
 * request's v field unchanged to gl.glColor4ubv. No conversion or range check is done here, and
 * threadData is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4ubv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4ubvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_Color4ubv cmd;

    public GLColor4ubvRenderCmd(RawGLrop_Color4ubv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glColor4ubv(cmd.v);
    }

}
