/*
 * Replays a decoded Color3sv render op, setting the current color from three signed short
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3sv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3svRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3sv cmd;

    public GLColor3svRenderCmd(RawGLrop_Color3sv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Short components are forwarded unchanged and GL scales them into its color range; alpha
        // is taken as full.
        gl.glColor3sv(cmd.v);
    }
}
