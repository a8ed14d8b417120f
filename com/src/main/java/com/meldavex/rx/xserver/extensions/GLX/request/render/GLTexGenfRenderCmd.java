/*
 * Replays a decoded scalar float texture-coordinate-generation render op, forwarding coord, pname
 * and param to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGenf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexGenfRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexGenf cmd;

    public GLTexGenfRenderCmd(RawGLrop_TexGenf cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // All three fields go through unchanged, in the order coord, pname, param.
        gl.glTexGenf(cmd.coord, cmd.pname, cmd.param);
    }
}
