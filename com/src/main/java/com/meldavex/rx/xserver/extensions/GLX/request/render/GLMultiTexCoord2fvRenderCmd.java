/*
 * Replays a decoded MultiTexCoord2fv render request by passing its texture target and coordinate
 * field to the renderer's vector form.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord2fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord2fv cmd;

    public GLMultiTexCoord2fvRenderCmd(RawGLrop_MultiTexCoord2fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The v field is passed as stored, so the renderer reads the coordinate components
        // straight from the decoded request.
        gl.glMultiTexCoord2fv(cmd.target,cmd.v);
    }
}
