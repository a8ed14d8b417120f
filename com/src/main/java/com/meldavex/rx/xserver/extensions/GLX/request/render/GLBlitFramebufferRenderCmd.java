/*
 * Replays a decoded BlitFramebuffer render op, copying a source rectangle to a destination
 * rectangle through the GL interface passed to run.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlitFramebuffer;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLBlitFramebufferRenderCmd implements GLRenderCmd {

    public final RawGLrop_BlitFramebuffer cmd;

    public GLBlitFramebufferRenderCmd(@NotNull RawGLrop_BlitFramebuffer cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Corners go as (x0,y0)-(x1,y1) pairs, source first and then destination; mask picks which
        // buffers to copy and filter the scaling mode when the rectangles differ in size.
        gl.glBlitFramebuffer(cmd.sx0, cmd.sy0, cmd.sx1, cmd.sy1, cmd.dx0, cmd.dy0,
                                cmd.dx1, cmd.dy1, cmd.mask, cmd.filter);
    }

}
