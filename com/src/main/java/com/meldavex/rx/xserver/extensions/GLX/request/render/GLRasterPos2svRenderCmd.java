/*
 * Holds one decoded RasterPos2sv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos2sv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos2sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos2svRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos2sv cmd;

    public GLRasterPos2svRenderCmd(RawGLrop_RasterPos2sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos2sv(cmd.v);
    }

}
