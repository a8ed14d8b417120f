/*
 * Sets integer uniforms from array v starting at location, one int per element, so a count of 3
 * uses three ints of v; count and v are passed as received.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform1iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform1ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform1iv cmd;

    public GLUniform1ivRenderCmd(RawGLrop_Uniform1iv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform1iv(this.cmd.location, this.cmd.count, this.cmd.v);
    }
}
