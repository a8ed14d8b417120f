/*
 * Replays a decoded MultiTexCoord1iv render request by passing its texture target and coordinate
 * to the GL renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord1ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord1iv cmd;

    public GLMultiTexCoord1ivRenderCmd(RawGLrop_MultiTexCoord1iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the two- and three-component commands, this calls the scalar glMultiTexCoord1i
        // with the v field rather than a vector form.
        gl.glMultiTexCoord1i(cmd.target,cmd.v);
    }
}
