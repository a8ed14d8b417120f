/*
 * Sets a three-component float uniform at location from v0, v1 and v2 in that order, passed
 * without change; the context data argument is not used by this command.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform3f;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform3fRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform3f cmd;

    public GLUniform3fRenderCmd(RawGLrop_Uniform3f r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform3f(this.cmd.location, this.cmd.v0, this.cmd.v1, this.cmd.v2);
    }
}
