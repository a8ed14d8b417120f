/*
 * Wraps a decoded CopyConvolutionFilter2D op. run forwards target, internal format, the source x
 * and y, width and height to the renderer; threadData is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyConvolutionFilter2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyConvolutionFilter2DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyConvolutionFilter2D cmd;

    public GLCopyConvolutionFilter2DRenderCmd(RawGLrop_CopyConvolutionFilter2D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The argument order matches the 1D command with height appended, so both raw classes must
        // keep these field names.
        gl.glCopyConvolutionFilter2D(cmd.target, cmd.internalFormat, cmd.x, cmd.y, cmd.width, cmd.height);
    }
}
