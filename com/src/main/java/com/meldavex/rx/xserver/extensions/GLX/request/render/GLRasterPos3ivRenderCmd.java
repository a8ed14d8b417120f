/*
 * Holds one decoded RasterPos3iv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos3iv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos3ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos3iv cmd;

    public GLRasterPos3ivRenderCmd(RawGLrop_RasterPos3iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos3iv(cmd.v);
    }

}
