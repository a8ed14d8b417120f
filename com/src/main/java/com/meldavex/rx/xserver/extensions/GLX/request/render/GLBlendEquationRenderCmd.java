/*
 * Replays a decoded blend-equation render op by setting the renderer's blend equation.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendEquation;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBlendEquationRenderCmd implements GLRenderCmd {

    private final RawGLrop_BlendEquation cmd;

    public GLBlendEquationRenderCmd(RawGLrop_BlendEquation cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The mode arrives as a typed wrapper and is unwrapped to its raw value before it reaches
        // the renderer.
        gl.glBlendEquation(cmd.mode.value);
    }
}
