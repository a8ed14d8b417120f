/*
 * Replays a decoded Color3iv render op, setting the current color from three signed integer
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3iv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3ivRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3iv cmd;

    public GLColor3ivRenderCmd(RawGLrop_Color3iv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Integer components are forwarded as decoded and GL maps them onto its color range; alpha
        // becomes full.
        gl.glColor3iv(cmd.v);
    }
}
