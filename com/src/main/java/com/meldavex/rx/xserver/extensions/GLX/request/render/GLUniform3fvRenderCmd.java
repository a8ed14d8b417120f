/*
 * Sets three-component float uniforms from array v, so each counted element takes three floats: a
 * count of 2 uses six floats of v; location, count and v pass unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform3fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform3fv cmd;

    public GLUniform3fvRenderCmd(RawGLrop_Uniform3fv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform3fv(this.cmd.location, this.cmd.count, this.cmd.v);
    }
}
