/*
 * Replays a decoded alpha-test render op by setting the renderer's alpha comparison.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_AlphaFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLAlphaFuncRenderCmd implements GLRenderCmd {

    private final RawGLrop_AlphaFunc cmd;

    public GLAlphaFuncRenderCmd(RawGLrop_AlphaFunc cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The comparison function is unwrapped to its raw value, while the reference value is
        // passed through as it was decoded.
        gl.glAlphaFunc(cmd.func.value, cmd.ref);
    }
}
