/*
 * Wraps a decoded CopyTexSubImage1D op. run passes target, level, x offset, source x and y, and
 * width to the renderer, without using threadData.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyTexSubImage1DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyTexSubImage1D cmd;

    public GLCopyTexSubImage1DRenderCmd(RawGLrop_CopyTexSubImage1D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The destination offset xoffset comes before the source position x and y.
        gl.glCopyTexSubImage1D(cmd.target, cmd.level, cmd.xoffset, cmd.x, cmd.y, cmd.width);
    }
}
