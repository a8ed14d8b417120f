/*
 * Holds one decoded RasterPos3sv render op; running it passes the op's v field unchanged to the
 * renderer's glRasterPos3sv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RasterPos3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRasterPos3svRenderCmd implements GLRenderCmd {
    private final RawGLrop_RasterPos3sv cmd;

    public GLRasterPos3svRenderCmd(RawGLrop_RasterPos3sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // cmd.v is read when run is called, not when the command is built.
        gl.glRasterPos3sv(cmd.v);
    }

}
