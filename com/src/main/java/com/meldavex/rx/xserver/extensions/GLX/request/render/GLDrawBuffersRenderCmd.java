/*
 * Passes a DrawBuffers request's count n and buffer list unchanged to glDrawBuffers.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawBuffers;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawBuffers command.
 *
 * @see GLRenderCmd
 */
public class GLDrawBuffersRenderCmd implements GLRenderCmd {
    private final RawGLrop_DrawBuffers cmd;

    public GLDrawBuffersRenderCmd(RawGLrop_DrawBuffers cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Nothing is stored in threadData here, unlike GLDrawBufferRenderCmd, which records its
        // mode.
        gl.glDrawBuffers(cmd.n, cmd.buffers);
    }
}
