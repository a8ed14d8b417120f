/*
 * Replays a decoded Materialiv render request by handing its face, parameter name and parameter
 * array to the renderer's glMaterialiv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMaterialivRenderCmd implements GLRenderCmd {
    private final RawGLrop_Materialiv cmd;

    public GLMaterialivRenderCmd(RawGLrop_Materialiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // All three fields are passed as stored, so nothing is converted before the renderer reads
        // them.
        gl.glMaterialiv(cmd.face,cmd.pname,cmd.params);
    }
}
