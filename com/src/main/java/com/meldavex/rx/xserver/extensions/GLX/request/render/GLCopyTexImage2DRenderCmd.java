/*
 * Wraps a decoded CopyTexImage2D op. run forwards target, level, internal format, x, y, width,
 * height and border to the renderer unchanged; threadData is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyTexImage2DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyTexImage2D cmd;

    public GLCopyTexImage2DRenderCmd(RawGLrop_CopyTexImage2D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Same order as the 1D command, with height inserted between width and border.
        gl.glCopyTexImage2D(cmd.target, cmd.level, cmd.internalformat, cmd.x, cmd.y, cmd.width, cmd.height, cmd.border);
    }
}
