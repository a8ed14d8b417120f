/*
 * Replays a client's update of a rectangle inside a 2D texture: the pixel header's state is
 * applied through GLBitmapRenderCmd.setupState, then glTexSubImage2D gets both offsets, both
 * sizes, format, type and the wrapped pixels.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage2D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexSubImage2DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexSubImage2D cmd;

    public GLTexSubImage2DRenderCmd(RawGLrop_TexSubImage2D r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        GLBitmapRenderCmd.setupState(gl, this.cmd.hdr.phdr);
        // Pixels are always wrapped here, since this command has no proxy-target branch like
        // GLTexImage2DRenderCmd.
        gl.glTexSubImage2D(this.cmd.hdr.target.value, this.cmd.hdr.level,
                this.cmd.hdr.xoffset, this.cmd.hdr.yoffset, this.cmd.hdr.width,
                this.cmd.hdr.height, this.cmd.hdr.format.value,
                this.cmd.hdr.type.value,
                GLTexImage1DRenderCmd.wrappixels(this.cmd.pixels));
    }
}
