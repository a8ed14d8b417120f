/*
 * Wraps a decoded CopyColorTable op. run passes target, internal format, x, y and width to the
 * renderer, and threadData is unused.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyColorTable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyColorTableRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyColorTable cmd;

    public GLCopyColorTableRenderCmd(RawGLrop_CopyColorTable cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The raw field is internalFormat here but internalformat in the texture commands, so each
        // name must follow its own raw class.
        gl.glCopyColorTable(cmd.target, cmd.internalFormat, cmd.x, cmd.y, cmd.width);
    }
}
