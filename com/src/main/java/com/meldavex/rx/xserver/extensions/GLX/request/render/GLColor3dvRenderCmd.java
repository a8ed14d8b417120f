/*
 * Replays a decoded Color3dv render op, setting the current color from three double-precision
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3dv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3dvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Color3dv cmd;

    public GLColor3dvRenderCmd(RawGLrop_Color3dv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Red, green and blue are forwarded as decoded; this form carries no alpha, so GL supplies
        // full alpha.
        gl.glColor3dv(cmd.v);
    }
}
