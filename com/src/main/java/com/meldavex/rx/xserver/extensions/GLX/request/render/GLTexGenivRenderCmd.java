/*
 * Replays a decoded vector int texture-coordinate-generation render op, forwarding coord, pname
 * and the params array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGeniv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexGenivRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexGeniv cmd;

    public GLTexGenivRenderCmd(RawGLrop_TexGeniv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is forwarded whole; the renderer decides how many entries pname needs.
        gl.glTexGeniv(cmd.coord, cmd.pname, cmd.params);
    }
}
