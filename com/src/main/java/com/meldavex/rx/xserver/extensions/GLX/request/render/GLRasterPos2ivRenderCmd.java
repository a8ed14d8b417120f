/*
 * Holds one decoded RasterPos2iv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos2iv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos2ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos2iv cmd;

    public GLRasterPos2ivRenderCmd(RawGLrop_RasterPos2iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos2iv(cmd.v);
    }

}
