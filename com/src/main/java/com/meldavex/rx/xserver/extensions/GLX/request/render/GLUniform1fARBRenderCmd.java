/*
 * Sets one float uniform at the given location through the renderer's ARB entry point; location
 * and v0 are passed unchanged, and the context data argument is not used.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1fARB;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform1fARBRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform1fARB cmd;

    public GLUniform1fARBRenderCmd(RawGLrop_Uniform1fARB r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform1fARB(this.cmd.location, this.cmd.v0);
    }
}
