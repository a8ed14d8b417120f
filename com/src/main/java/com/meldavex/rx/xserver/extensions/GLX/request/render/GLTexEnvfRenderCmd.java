/*
 * Replays a decoded scalar float texture-environment render op, passing target, pname and param
 * straight to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexEnvfRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexEnvf cmd;

    public GLTexEnvfRenderCmd(RawGLrop_TexEnvf cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // All three fields go through unchanged, in the order target, pname, param.
        gl.glTexEnvf(cmd.target, cmd.pname, cmd.param);
    }
}
