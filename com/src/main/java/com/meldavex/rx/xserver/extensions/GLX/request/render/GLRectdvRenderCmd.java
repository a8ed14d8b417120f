/*
 * Holds one decoded Rectdv render op; running it hands both corner fields, v1 then v2, to the
 * renderer's glRectdv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectdv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRectdvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Rectdv cmd;

    public GLRectdvRenderCmd(RawGLrop_Rectdv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v1 and v2 go in this order, as the first and opposite corners of the rectangle.
        gl.glRectdv(cmd.v1, cmd.v2);
    }

}
