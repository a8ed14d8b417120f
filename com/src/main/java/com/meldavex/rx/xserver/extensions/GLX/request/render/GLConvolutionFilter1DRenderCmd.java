/*
 * Replays a ConvolutionFilter1D request in two steps. It first applies the request's pixel header
 * through the shared setup in GLBitmapRenderCmd, then defines the filter with
 * gl.glConvolutionFilter1D.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionFilter1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLConvolutionFilter1DRenderCmd implements GLRenderCmd
{
    private final RawGLrop_ConvolutionFilter1D cmd;

    public GLConvolutionFilter1DRenderCmd(RawGLrop_ConvolutionFilter1D cmd)
    {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData)
    {
        // The header state must be set before the filter call, since that call reads the width
        // pixels using whatever state is current.
        GLBitmapRenderCmd.setupState(gl, cmd.hdr);
        gl.glConvolutionFilter1D(cmd.target, cmd.internalFormat, cmd.width, cmd.format, cmd.type, cmd.pixels);
    }

}
