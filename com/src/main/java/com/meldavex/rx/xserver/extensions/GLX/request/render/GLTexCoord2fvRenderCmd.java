/*
 * Wraps a decoded two-component float texture-coordinate render op so it can be replayed on the
 * renderer later.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord2fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord2fv cmd;

    public GLTexCoord2fvRenderCmd(RawGLrop_TexCoord2fv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Forwards the whole stored vector cmd.v in one call; nothing is converted or copied here.
        gl.glTexCoord2fv(cmd.v);
    }
}
