/*
 * Applies a translation by x, y and z in double precision to the renderer's current matrix;
 * GLTranslatefRenderCmd is the single-precision counterpart with the same argument order.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Translated;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTranslatedRenderCmd implements GLRenderCmd {
    private final RawGLrop_Translated cmd;

    public GLTranslatedRenderCmd(RawGLrop_Translated r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        gl.glTranslated(this.cmd.x, this.cmd.y, this.cmd.z);
    }
}
