/*
 * Replays a decoded MultiTexCoord2sv render request by passing its texture target and coordinate
 * field to the renderer's vector form.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord2svRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord2sv cmd;

    public GLMultiTexCoord2svRenderCmd(RawGLrop_MultiTexCoord2sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The v field is passed as stored, so the renderer reads the coordinate components
        // straight from the decoded request.
        gl.glMultiTexCoord2sv(cmd.target,cmd.v);
    }
}
