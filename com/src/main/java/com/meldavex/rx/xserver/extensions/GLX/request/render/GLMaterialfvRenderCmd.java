/*
 * Replays a decoded Materialfv render request on the GL renderer, passing its face and parameter
 * name codes and its parameter array.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMaterialfvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Materialfv cmd;

    public GLMaterialfvRenderCmd(RawGLrop_Materialfv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The face and pname fields are read through their value fields, while params is passed as
        // stored.
        gl.glMaterialfv(cmd.face.value,cmd.pname.value,cmd.params);
    }
}
