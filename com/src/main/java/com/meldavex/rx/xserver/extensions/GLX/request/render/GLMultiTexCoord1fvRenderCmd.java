/*
 * Replays a decoded MultiTexCoord1fv render request by passing its texture target and coordinate
 * to the GL renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord1fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord1fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord1fv cmd;

    public GLMultiTexCoord1fvRenderCmd(RawGLrop_MultiTexCoord1fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the two- and three-component commands, this calls the scalar glMultiTexCoord1f
        // with the v field rather than a vector form.
        gl.glMultiTexCoord1f(cmd.target,cmd.v);
    }
}
