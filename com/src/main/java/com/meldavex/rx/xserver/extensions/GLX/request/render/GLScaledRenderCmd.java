/*
 * Holds one decoded Scaled op; running it passes the x, y and z factors to the renderer's
 * double-precision glScaled.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scaled;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLScaledRenderCmd implements GLRenderCmd {
    private final RawGLrop_Scaled cmd;

    public GLScaledRenderCmd(RawGLrop_Scaled cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The factors are forwarded as they are, so a zero factor is passed on unchanged.
        gl.glScaled(cmd.x, cmd.y, cmd.z);
    }

}
