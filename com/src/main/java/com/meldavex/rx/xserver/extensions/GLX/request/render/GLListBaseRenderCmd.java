/*
 * Replays a decoded ListBase render request by passing its base value unchanged to glListBase on
 * the renderer supplied to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ListBase;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLListBaseRenderCmd implements GLRenderCmd {

    private final RawGLrop_ListBase cmd;

    public GLListBaseRenderCmd(RawGLrop_ListBase cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // base is forwarded without offset or range checks.
        gl.glListBase(cmd.base);
    }
}
