/*
 * Replays a primitive-restart-index request by forwarding the request's index to the renderer's
 * NV-suffixed glPrimitiveRestartIndexNV entry point when run is called.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PrimitiveRestartIndex;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLPrimitiveRestartIndexRenderCmd implements GLRenderCmd
{
    private final RawGLrop_PrimitiveRestartIndex cmd;

    public GLPrimitiveRestartIndexRenderCmd(RawGLrop_PrimitiveRestartIndex cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The index goes through unchanged, and no range or validity check is made at this point.
        gl.glPrimitiveRestartIndexNV(this.cmd.index);
    }
}
