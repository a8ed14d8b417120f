/*
 * Holds one decoded SecondaryColor3bv op; running it passes the op's v field unchanged to the
 * renderer's glSecondaryColor3bv.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SecondaryColor3bv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLSecondaryColor3bvRenderCmd implements GLRenderCmd {
    private final RawGLrop_SecondaryColor3bv cmd;

    public GLSecondaryColor3bvRenderCmd(RawGLrop_SecondaryColor3bv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // No scaling or conversion of the colour components happens here; v is handed over exactly
        // as decoded.
        gl.glSecondaryColor3bv(cmd.v);
    }

}
