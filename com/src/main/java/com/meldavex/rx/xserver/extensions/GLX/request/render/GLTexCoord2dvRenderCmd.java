/*
 * Wraps a decoded two-component double texture-coordinate render op so it can be replayed on the
 * renderer later.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexCoord2dvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexCoord2dv cmd;

    public GLTexCoord2dvRenderCmd(RawGLrop_TexCoord2dv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Hands the renderer the stored vector cmd.v as is; the wrapper keeps no other state of
        // its own.
        gl.glTexCoord2dv(cmd.v);
    }
}
