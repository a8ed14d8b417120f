/*
 * Replays a decoded blend-color render op by passing its red, green, blue and alpha fields, in
 * that order, to the renderer's glBlendColor, without touching the context thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendColor;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLBlendColorRenderCmd implements GLRenderCmd {

    private final RawGLrop_BlendColor cmd;

    public GLBlendColorRenderCmd(RawGLrop_BlendColor cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        gl.glBlendColor(cmd.red, cmd.green, cmd.blue, cmd.alpha);
    }
}
