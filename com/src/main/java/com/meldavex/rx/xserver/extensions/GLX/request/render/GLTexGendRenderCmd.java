/*
 * Replays a decoded scalar double texture-coordinate-generation render op, forwarding coord, pname
 * and param to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGend;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexGendRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexGend cmd;

    public GLTexGendRenderCmd(RawGLrop_TexGend cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // All three fields go through unchanged, in the order coord, pname, param.
        gl.glTexGend(cmd.coord, cmd.pname, cmd.param);
    }
}
