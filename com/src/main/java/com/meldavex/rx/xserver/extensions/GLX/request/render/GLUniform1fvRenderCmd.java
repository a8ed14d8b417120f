/*
 * Sets float uniforms from array v starting at location, one float per element, so a count of 4
 * uses four floats of v; count and v are passed as received.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform1fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform1fv cmd;

    public GLUniform1fvRenderCmd(RawGLrop_Uniform1fv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform1fv(this.cmd.location, this.cmd.count, this.cmd.v);
    }
}
