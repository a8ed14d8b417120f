/*
 * Sets two-component integer uniforms from array v, so each counted element takes two ints: a
 * count of 2 uses four ints of v; location, count and v pass unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform2ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform2iv cmd;

    public GLUniform2ivRenderCmd(RawGLrop_Uniform2iv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform2iv(this.cmd.location, this.cmd.count, this.cmd.v);
    }
}
