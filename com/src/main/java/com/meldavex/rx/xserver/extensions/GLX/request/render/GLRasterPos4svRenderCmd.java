/*
 * Holds one decoded RasterPos4sv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos4sv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos4svRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos4sv cmd;

    public GLRasterPos4svRenderCmd(RawGLrop_RasterPos4sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos4sv(cmd.v);
    }

}
