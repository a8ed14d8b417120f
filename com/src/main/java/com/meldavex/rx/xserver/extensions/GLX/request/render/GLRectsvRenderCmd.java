/*
 * Holds one decoded Rectsv render op; running it hands both corner fields, v1 then v2, to the
 * renderer's glRectsv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Rectsv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRectsvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Rectsv cmd;

    public GLRectsvRenderCmd(RawGLrop_Rectsv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // v1 and v2 go in this order, as the first and opposite corners of the rectangle.
        gl.glRectsv(cmd.v1, cmd.v2);
    }

}
