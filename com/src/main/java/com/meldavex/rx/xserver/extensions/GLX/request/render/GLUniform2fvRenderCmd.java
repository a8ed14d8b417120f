/*
 * Sets two-component float uniforms from array v, so each counted element takes two floats: a
 * count of 3 uses six floats of v; location, count and v pass unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform2fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform2fv cmd;

    public GLUniform2fvRenderCmd(RawGLrop_Uniform2fv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform2fv(this.cmd.location, this.cmd.count, this.cmd.v);
    }
}
