/*
 * Wraps a decoded CopyTexImage1D op. run forwards target, level, internal format, x, y, width and
 * border to the renderer in that order, and threadData is unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyTexImage1DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyTexImage1D cmd;

    public GLCopyTexImage1DRenderCmd(RawGLrop_CopyTexImage1D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Border comes last, after width; there is no height in the 1D form.
        gl.glCopyTexImage1D(cmd.target, cmd.level, cmd.internalformat, cmd.x, cmd.y, cmd.width, cmd.border);
    }
}
