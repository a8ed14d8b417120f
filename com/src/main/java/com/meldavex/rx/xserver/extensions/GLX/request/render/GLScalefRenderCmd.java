/*
 * Holds one decoded Scalef op; running it passes the x, y and z factors to the renderer's
 * single-precision glScalef.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Scalef;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLScalefRenderCmd implements GLRenderCmd {
    private final RawGLrop_Scalef cmd;

    public GLScalefRenderCmd(RawGLrop_Scalef cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The factors are forwarded as they are, so a zero factor is passed on unchanged.
        gl.glScalef(cmd.x, cmd.y, cmd.z);
    }

}
