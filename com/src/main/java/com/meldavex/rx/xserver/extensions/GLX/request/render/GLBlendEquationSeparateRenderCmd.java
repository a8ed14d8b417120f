/*
 * Replays a decoded separate blend-equation op, which sets the colour and alpha blend equations
 * independently on the renderer.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendEquationSeparate;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBlendEquationSeparateRenderCmd implements GLRenderCmd {

    private final RawGLrop_BlendEquationSeparate cmd;

    public GLBlendEquationSeparateRenderCmd(RawGLrop_BlendEquationSeparate cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the single blend-equation op, both modes are raw fields with no wrapper to
        // unpack, passed colour first and alpha second.
        gl.glBlendEquationSeparate(cmd.modeRGB, cmd.modeAlpha);
    }
}
