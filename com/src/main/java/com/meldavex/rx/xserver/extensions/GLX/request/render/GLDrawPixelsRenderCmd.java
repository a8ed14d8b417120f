/*
 * Replays a DrawPixels request by applying its pixel header through GLBitmapRenderCmd.setupState
 * and then passing width, height, format, type and pixel data to glDrawPixels.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawPixels;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

/**
 * {@link GLRenderCmd} implementation for rendering raw GLrop_DrawPixels command
 *
 * @see GLRenderCmd
 */
public class GLDrawPixelsRenderCmd implements GLRenderCmd {
    private final RawGLrop_DrawPixels cmd;

    public GLDrawPixelsRenderCmd(RawGLrop_DrawPixels cmd) {
        this.cmd = cmd;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // This runs first so the header's settings are in place when glDrawPixels reads
        // cmd.pixels.
        GLBitmapRenderCmd.setupState(gl, cmd.pixelHdr);
        gl.glDrawPixels(cmd.width,cmd.height,cmd.format,cmd.type,cmd.pixels);
    }
}
