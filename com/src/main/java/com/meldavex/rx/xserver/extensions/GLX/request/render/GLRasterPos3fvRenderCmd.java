/*
 * Holds one decoded RasterPos3fv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos3fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos3fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos3fv cmd;

    public GLRasterPos3fvRenderCmd(RawGLrop_RasterPos3fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos3fv(cmd.v);
    }

}
