/*
 * Replays a decoded scalar int texture-coordinate-generation render op, forwarding coord, pname
 * and param to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGeni;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexGeniRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexGeni cmd;

    public GLTexGeniRenderCmd(RawGLrop_TexGeni cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // All three fields go through unchanged, in the order coord, pname, param.
        gl.glTexGeni(cmd.coord, cmd.pname, cmd.param);
    }
}
