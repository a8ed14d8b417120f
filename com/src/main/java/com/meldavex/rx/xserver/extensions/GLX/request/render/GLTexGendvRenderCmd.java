/*
 * Replays a decoded vector double texture-coordinate-generation render op, forwarding coord, pname
 * and the params array to the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGendv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexGendvRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexGendv cmd;

    public GLTexGendvRenderCmd(RawGLrop_TexGendv cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is forwarded whole; the renderer decides how many entries pname needs.
        gl.glTexGendv(cmd.coord, cmd.pname, cmd.params);
    }
}
