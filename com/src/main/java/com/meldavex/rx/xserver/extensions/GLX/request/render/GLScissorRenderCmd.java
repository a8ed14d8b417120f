/*
 * Holds one decoded Scissor op; running it passes the box origin and size to the renderer's
 * glScissor.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scissor;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLScissorRenderCmd implements GLRenderCmd {
    private final RawGLrop_Scissor cmd;

    public GLScissorRenderCmd(RawGLrop_Scissor cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Order is x, y, width, height; no range check is made here on the values.
        gl.glScissor(cmd.x, cmd.y, cmd.width, cmd.height);
    }

}
