/*
 * Wraps a decoded two-component short texture-coordinate render op so it can be replayed on the
 * renderer later.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord2svRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord2sv cmd;

    public GLTexCoord2svRenderCmd(RawGLrop_TexCoord2sv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Forwards the whole stored vector cmd.v in one call; nothing is converted or copied here.
        gl.glTexCoord2sv(cmd.v);
    }
}
