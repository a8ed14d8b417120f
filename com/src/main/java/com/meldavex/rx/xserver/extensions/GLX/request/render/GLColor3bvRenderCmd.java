/*
 * Replays a decoded Color3bv render op, setting the current color from three signed byte
 * components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3bv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor3bvRenderCmd implements GLRenderCmd {

    private final RawGLrop_Color3bv cmd;

    public GLColor3bvRenderCmd(RawGLrop_Color3bv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The vector goes through unchanged; with a three-component color GL sets alpha to full
        // intensity itself.
        gl.glColor3bv(cmd.v);
    }
}
