/*
 * Holds one decoded RasterPos4fv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos4fv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos4fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos4fv cmd;

    public GLRasterPos4fvRenderCmd(RawGLrop_RasterPos4fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos4fv(cmd.v);
    }

}
