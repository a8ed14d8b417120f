/*
 * Replays a decoded BlendFunc render op on the GL interface passed to run, handing over its source
 * and destination blend factors unchanged.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendFunc;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBlendFuncRenderCmd implements GLRenderCmd {
    /**
     * Decoded request, kept final so every run call reads the same two factors.
     */
    private final RawGLrop_BlendFunc cmd;

    public GLBlendFuncRenderCmd(RawGLrop_BlendFunc cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBlendFunc(cmd.sfactor, cmd.dfactor);
    }
}
