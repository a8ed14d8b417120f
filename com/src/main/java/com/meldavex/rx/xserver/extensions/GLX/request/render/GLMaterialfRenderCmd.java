/*
 * Forwards a decoded Materialf render request by passing face, pname and the single float param
 * unchanged to glMaterialf on the renderer supplied to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialf;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMaterialfRenderCmd implements GLRenderCmd {
    private final RawGLrop_Materialf cmd;

    public GLMaterialfRenderCmd(RawGLrop_Materialf cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // threadData is unused; the call depends only on the stored request.
        gl.glMaterialf(cmd.face, cmd.pname, cmd.param);
    }
}
