/*
 * Holds one decoded Rectiv render op; running it hands both corner fields, v1 then v2, to the
 * renderer's glRectiv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectiv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRectivRenderCmd implements GLRenderCmd {
    private final RawGLrop_Rectiv cmd;

    public GLRectivRenderCmd(RawGLrop_Rectiv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v1 and v2 go in this order, as the first and opposite corners of the rectangle.
        gl.glRectiv(cmd.v1, cmd.v2);
    }
}
