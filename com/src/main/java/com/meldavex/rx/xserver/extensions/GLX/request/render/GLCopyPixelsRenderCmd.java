/*
 * Wraps a decoded CopyPixels op. run passes the rectangle x, y, width, height and the copy type to
 * the renderer, ignoring threadData.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyPixels;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyPixelsRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyPixels cmd;

    public GLCopyPixelsRenderCmd(RawGLrop_CopyPixels cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // This call has no target; type comes last, after the rectangle.
        gl.glCopyPixels(cmd.x, cmd.y, cmd.width, cmd.height, cmd.type);
    }
}
