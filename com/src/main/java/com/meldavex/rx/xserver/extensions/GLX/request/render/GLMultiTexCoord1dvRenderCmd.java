/*
 * Replays a decoded MultiTexCoord1dv render request by passing its texture target and coordinate
 * to the GL renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord1dvRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord1dv cmd;

    public GLMultiTexCoord1dvRenderCmd(RawGLrop_MultiTexCoord1dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the two- and three-component commands, this calls the scalar glMultiTexCoord1d
        // with the v field rather than a vector form.
        gl.glMultiTexCoord1d(cmd.target,cmd.v);
    }
}
