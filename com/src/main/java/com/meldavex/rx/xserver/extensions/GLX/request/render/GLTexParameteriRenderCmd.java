/*
 * Forwards one integer texture parameter to the renderer, unwrapping target and pname through
 * their .value fields before the call, whereas the float and array variants pass those fields as
 * stored.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameteri;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexParameteriRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexParameteri cmd;

    public GLTexParameteriRenderCmd(RawGLrop_TexParameteri r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTexParameteri(this.cmd.target.value, this.cmd.pname.value,
                this.cmd.param);
    }
}
