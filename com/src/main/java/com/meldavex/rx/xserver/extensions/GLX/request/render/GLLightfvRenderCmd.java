/*
 * Forwards a decoded Lightfv render request by passing the light, pname and float params array to
 * glLightfv on the given renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightfv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLLightfvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Lightfv cmd;

    public GLLightfvRenderCmd(RawGLrop_Lightfv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The params array is passed straight through, with whatever length the decoded request
        // holds.
        gl.glLightfv(cmd.light, cmd.pname, cmd.params);
    }
}
