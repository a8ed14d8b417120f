/*
 * Wraps a decoded three-component float texture-coordinate render op so it can be replayed on the
 * renderer later.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord3fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord3fv cmd;

    public GLTexCoord3fvRenderCmd(RawGLrop_TexCoord3fv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Forwards the whole stored vector cmd.v in one call; nothing is converted or copied here.
        gl.glTexCoord3fv(cmd.v);
    }
}
