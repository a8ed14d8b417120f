/*
 * Wraps a decoded CopyConvolutionFilter1D op. run forwards target, internal format, x, y and width
 * unchanged to the renderer; threadData plays no part.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyConvolutionFilter1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyConvolutionFilter1DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyConvolutionFilter1D cmd;

    public GLCopyConvolutionFilter1DRenderCmd(RawGLrop_CopyConvolutionFilter1D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // This call has a width but no height, unlike the 2D variant, which adds a height after
        // width.
        gl.glCopyConvolutionFilter1D(cmd.target, cmd.internalFormat, cmd.x, cmd.y, cmd.width);
    }
}
