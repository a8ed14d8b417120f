/*
 * Forwards a DrawBuffer request's mode to glDrawBuffer and records the same mode in the context's
 * thread data.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawBuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawBuffer command.
 *
 * @see GLRenderCmd
 */
public class GLDrawBufferRenderCmd implements GLRenderCmd {
    private final RawGLrop_DrawBuffer cmd;

    public GLDrawBufferRenderCmd(RawGLrop_DrawBuffer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The GL call comes first, so the mode is recorded only if glDrawBuffer returns without
        // throwing.
        gl.glDrawBuffer(cmd.mode.value);
        // remember the value in the context thread data
        threadData.setCurrentDrawBuffer(cmd.mode.value);
    }
}
