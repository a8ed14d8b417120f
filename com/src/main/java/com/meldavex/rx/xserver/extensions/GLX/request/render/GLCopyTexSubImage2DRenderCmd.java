/*
 * Wraps a decoded CopyTexSubImage2D op. run forwards target, level, the x and y offsets, source x
 * and y, width and height to the renderer; threadData is ignored.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexSubImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyTexSubImage2DRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyTexSubImage2D cmd;

    public GLCopyTexSubImage2DRenderCmd(RawGLrop_CopyTexSubImage2D cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The two destination offsets precede the source rectangle, so xoffset and x must not be
        // swapped.
        gl.glCopyTexSubImage2D(cmd.target, cmd.level, cmd.xoffset, cmd.yoffset, cmd.x, cmd.y, cmd.width, cmd.height);
    }
}
