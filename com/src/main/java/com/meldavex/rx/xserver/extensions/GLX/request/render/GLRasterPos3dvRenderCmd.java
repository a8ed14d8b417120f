/*
 * Holds one decoded RasterPos3dv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos3dv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos3dvRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos3dv cmd;

    public GLRasterPos3dvRenderCmd(RawGLrop_RasterPos3dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos3dv(cmd.v);
    }

}
