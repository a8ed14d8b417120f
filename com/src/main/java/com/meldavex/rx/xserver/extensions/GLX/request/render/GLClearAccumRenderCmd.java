/*
 * Replays a decoded ClearAccum render op, setting the color that later clears write into the
 * accumulation buffer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearAccum;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLClearAccumRenderCmd implements GLRenderCmd {

    private final RawGLrop_ClearAccum cmd;

    public GLClearAccumRenderCmd(RawGLrop_ClearAccum cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Components go in red, green, blue, alpha order; this call only stores the value and
        // clears nothing itself.
        gl.glClearAccum(cmd.red, cmd.green, cmd.blue, cmd.alpha);
    }
}
