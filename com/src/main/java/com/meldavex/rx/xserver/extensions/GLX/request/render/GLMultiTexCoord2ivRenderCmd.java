/*
 * Replays a decoded MultiTexCoord2iv render request by passing its texture target and coordinate
 * field to the renderer's vector form.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiTexCoord2iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLMultiTexCoord2ivRenderCmd implements GLRenderCmd {
    private final RawGLrop_MultiTexCoord2iv cmd;

    public GLMultiTexCoord2ivRenderCmd(RawGLrop_MultiTexCoord2iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The v field is passed as stored, so the renderer reads the coordinate components
        // straight from the decoded request.
        gl.glMultiTexCoord2iv(cmd.target,cmd.v);
    }
}
