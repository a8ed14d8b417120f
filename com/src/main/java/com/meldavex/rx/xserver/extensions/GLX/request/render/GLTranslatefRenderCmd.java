/*
 * Applies a single-precision translation by x, y and z on the renderer, matching
 * GLTranslatedRenderCmd except for the float arguments; the context data is not read.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Translatef;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTranslatefRenderCmd implements GLRenderCmd {
    private final RawGLrop_Translatef cmd;

    public GLTranslatefRenderCmd(RawGLrop_Translatef r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTranslatef(this.cmd.x, this.cmd.y, this.cmd.z);
    }
}
