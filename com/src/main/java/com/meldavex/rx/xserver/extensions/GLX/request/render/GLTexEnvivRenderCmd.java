/*
 * Replays a decoded vector int texture-environment render op, passing target, pname and the params
 * array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnviv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexEnvivRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexEnviv cmd;

    public GLTexEnvivRenderCmd(RawGLrop_TexEnviv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is forwarded as a whole; how many entries are read depends on pname at
        // the renderer.
        gl.glTexEnviv(cmd.target, cmd.pname, cmd.params);
    }
}
