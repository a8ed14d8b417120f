/*
 * Forwards one float texture parameter to the renderer; target and pname are passed as stored, not
 * through a .value field as GLTexParameteriRenderCmd does, and the context data argument is not
 * read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameterf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexParameterfRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexParameterf cmd;

    public GLTexParameterfRenderCmd(RawGLrop_TexParameterf r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTexParameterf(this.cmd.target, this.cmd.pname, this.cmd.param);
    }
}
