/*
 * Forwards a float-array texture parameter to the renderer, passing target, pname and the params
 * array as received; the array goes through unchanged, and how many of its values are used depends
 * on pname.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameterfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexParameterfvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexParameterfv cmd;

    public GLTexParameterfvRenderCmd(RawGLrop_TexParameterfv r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTexParameterfv(this.cmd.target, this.cmd.pname, this.cmd.params);
    }
}
