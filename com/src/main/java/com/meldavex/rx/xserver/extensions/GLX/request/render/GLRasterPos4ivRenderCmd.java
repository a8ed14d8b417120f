/*
 * Holds one decoded RasterPos4iv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos4iv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos4iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos4ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos4iv cmd;

    public GLRasterPos4ivRenderCmd(RawGLrop_RasterPos4iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos4iv(cmd.v);
    }

}
