/*
 * Holds one decoded RenderbufferStorageMultisample op; running it passes target, sample count,
 * internal format, width and height to the renderer's glRenderbufferStorageMultisample.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_RenderbufferStorageMultisample;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLRenderbufferStorageMultisampleRenderCmd implements GLRenderCmd {
    private final RawGLrop_RenderbufferStorageMultisample cmd;

    public GLRenderbufferStorageMultisampleRenderCmd(RawGLrop_RenderbufferStorageMultisample cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // The op names width and height w and h; they go last, after samples and internalformat,
        // in the order the GL call takes.
        gl.glRenderbufferStorageMultisample(cmd.target, cmd.samples, cmd.internalformat,
                cmd.w, cmd.h);
    }

}
