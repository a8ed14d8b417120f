/*
 * Forwards an integer-array texture parameter to the renderer with target, pname and params passed
 * as received; the context data argument is not read, and pname decides how many array values
 * apply.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameteriv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexParameterivRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexParameteriv cmd;

    public GLTexParameterivRenderCmd(RawGLrop_TexParameteriv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTexParameteriv(this.cmd.target, this.cmd.pname, this.cmd.params);
    }
}
