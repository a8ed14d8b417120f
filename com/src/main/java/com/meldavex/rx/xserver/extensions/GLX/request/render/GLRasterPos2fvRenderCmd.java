/*
 * Replays a two-component single-precision raster-position request by passing the request's vector
 * v to the renderer's glRasterPos2fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos2fvRenderCmd implements GLRenderCmd
{
    private final RawGLrop_RasterPos2fv cmd;

    public GLRasterPos2fvRenderCmd(RawGLrop_RasterPos2fv cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // v is handed over as decoded, and nothing here checks that it holds at least two values.
        gl.glRasterPos2fv(this.cmd.v);
    }
}
