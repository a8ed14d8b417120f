/*
 * Sets a two-component float uniform at location from v0 and v1, passed in that order without
 * change; the context data argument is not used by this command.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Uniform2f;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLUniform2fRenderCmd implements GLRenderCmd {
    private final RawGLrop_Uniform2f cmd;

    public GLUniform2fRenderCmd(RawGLrop_Uniform2f r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glUniform2f(this.cmd.location, this.cmd.v0, this.cmd.v1);
    }
}
