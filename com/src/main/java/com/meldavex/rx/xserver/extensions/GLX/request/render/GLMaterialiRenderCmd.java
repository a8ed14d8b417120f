/*
 * Replays a decoded Materiali render request by handing its face, parameter name and single
 * parameter to the renderer's glMateriali.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materiali;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMaterialiRenderCmd implements GLRenderCmd {
    private final RawGLrop_Materiali cmd;

    public GLMaterialiRenderCmd(RawGLrop_Materiali cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the Materialfv command, face and pname are passed as stored, with no value field
        // to read.
        gl.glMateriali(cmd.face,cmd.pname,cmd.param);
    }
}
