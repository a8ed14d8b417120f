/*
 * Replays a decoded polygon-offset request by passing its factor and units fields, in that order,
 * to the renderer's glPolygonOffset each time run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonOffset;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPolygonOffsetRenderCmd implements GLRenderCmd
{
    /**
     * Held by reference from the constructor and read only inside run, so the fields must already
     * be filled in when run is called.
     */
    private final RawGLrop_PolygonOffset cmd;

    public GLPolygonOffsetRenderCmd(RawGLrop_PolygonOffset cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        gl.glPolygonOffset(this.cmd.factor, this.cmd.units);
    }
}
