/*
 * Wraps a decoded two-component int texture-coordinate render op so it can be replayed on the
 * renderer later.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord2ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord2iv cmd;

    public GLTexCoord2ivRenderCmd(RawGLrop_TexCoord2iv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Forwards the whole stored vector cmd.v in one call; nothing is converted or copied here.
        gl.glTexCoord2iv(cmd.v);
    }
}
