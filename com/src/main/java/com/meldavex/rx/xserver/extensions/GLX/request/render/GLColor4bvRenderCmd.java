/*
 * Replays a decoded Color4bv render op, setting the current color, alpha included, from four
 * signed byte components through the GL interface.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4bv;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLColor4bvRenderCmd implements GLRenderCmd {
    private final RawGLrop_Color4bv cmd;

    public GLColor4bvRenderCmd(RawGLrop_Color4bv cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Unlike the three-component commands, the fourth element carries alpha explicitly, and
        // the vector is forwarded unchanged.
        gl.glColor4bv(cmd.v);
    }
}
