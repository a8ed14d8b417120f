/*
 * Replays a decoded vector float texture-environment render op, passing target, pname and the
 * params array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexEnvfvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexEnvfv cmd;

    public GLTexEnvfvRenderCmd(RawGLrop_TexEnvfv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is forwarded as a whole; how many entries are read depends on pname at
        // the renderer.
        gl.glTexEnvfv(cmd.target, cmd.pname, cmd.params);
    }
}
