/*
 * Replays a decoded Color3fv render op, setting the current color from three single-precision
 * float components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3fv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3fvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Color3fv cmd;

    public GLColor3fvRenderCmd(RawGLrop_Color3fv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The float vector is forwarded unchanged; without an alpha component GL takes alpha as
        // full intensity.
        gl.glColor3fv(cmd.v);
    }
}
