/*
 * Replays a decoded ClearStencil render op, setting the value written into the stencil buffer when
 * a later clear includes it.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearStencil;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearStencilRenderCmd implements GLRenderCmd {

    private final RawGLrop_ClearStencil cmd;

    public GLClearStencilRenderCmd(RawGLrop_ClearStencil cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Only stores the value; the clearing itself happens when a Clear command's mask includes
        // the stencil bit.
        gl.glClearStencil(cmd.stencilBufferClearValue);
    }
}
