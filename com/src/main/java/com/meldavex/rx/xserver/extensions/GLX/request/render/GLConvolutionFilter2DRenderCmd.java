/*
 * Replays a ConvolutionFilter2D request in two steps. It first applies the request's pixel header
 * through the shared setup in GLBitmapRenderCmd, then defines the filter with
 * gl.glConvolutionFilter2D.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionFilter2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionFilter2DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ConvolutionFilter2D cmd;

    public GLConvolutionFilter2DRenderCmd(RawGLrop_ConvolutionFilter2D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // This runs first so that the state set from hdr governs how the width by height pixel
        // block is read in the next call.
        GLBitmapRenderCmd.setupState(gl, cmd.hdr);
        gl.glConvolutionFilter2D(cmd.target, cmd.internalFormat, cmd.width, cmd.height, cmd.format, cmd.type,
                cmd.pixels);
    }
}
