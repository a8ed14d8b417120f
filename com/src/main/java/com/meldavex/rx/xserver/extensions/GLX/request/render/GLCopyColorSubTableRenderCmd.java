/*
 * Wraps a decoded CopyColorSubTable op. run calls the renderer with target, start, x, y and width
 * in the GL argument order and does not use threadData.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyColorSubTable;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLCopyColorSubTableRenderCmd implements GLRenderCmd {

    private final RawGLrop_CopyColorSubTable cmd;

    public GLCopyColorSubTableRenderCmd(RawGLrop_CopyColorSubTable cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // No checks are made here; the values reach the renderer as decoded.
        gl.glCopyColorSubTable(cmd.target, cmd.start, cmd.x, cmd.y, cmd.width);
    }
}
