/*
 * Replays a decoded polygon-stipple request: run first applies state taken from the request header
 * through GLBitmapRenderCmd.setupState, then hands the request's mask to glPolygonStipple.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonStipple;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPolygonStippleRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PolygonStipple cmd;

    public GLPolygonStippleRenderCmd(RawGLrop_PolygonStipple cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The header-derived state is set before the mask call so that it is already in place when
        // glPolygonStipple reads the mask.
        GLBitmapRenderCmd.setupState(gl, this.cmd.hdr);
        gl.glPolygonStipple(this.cmd.mask);
    }
}
