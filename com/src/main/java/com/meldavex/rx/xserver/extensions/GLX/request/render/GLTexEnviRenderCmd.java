/*
 * Replays a decoded scalar int texture-environment render op on the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvi;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexEnviRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexEnvi cmd;

    public GLTexEnviRenderCmd(RawGLrop_TexEnvi cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the sibling texture-environment commands, target and pname are unwrapped through
        // their value field first, while param goes through unchanged.
        gl.glTexEnvi(cmd.target.value, cmd.pname.value, cmd.param);
    }
}
