/*
 * Sets one integer uniform at the given location through the renderer's ARB entry point; location
 * and v0 go through unchanged, and the context data argument is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1iARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform1iARBRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform1iARB cmd;

    public GLUniform1iARBRenderCmd(RawGLrop_Uniform1iARB r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform1iARB(this.cmd.location, this.cmd.v0);
    }
}
