/*
 * Replays a client's update of part of a 1D texture: the pixel header's state is applied through
 * GLBitmapRenderCmd.setupState, then glTexSubImage1D gets the header's offset, width, format and
 * type with the wrapped pixels.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexSubImage1DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexSubImage1D cmd;

    public GLTexSubImage1DRenderCmd(RawGLrop_TexSubImage1D r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        // Runs before the upload so the renderer already holds the header's state when it reads
        // the pixels.
        GLBitmapRenderCmd.setupState(gl, this.cmd.hdr.phdr);
        gl.glTexSubImage1D(this.cmd.hdr.target.value, this.cmd.hdr.level,
                this.cmd.hdr.xoffset, this.cmd.hdr.width,
                this.cmd.hdr.format.value, this.cmd.hdr.type.value,
                GLTexImage1DRenderCmd.wrappixels(this.cmd.pixels));
    }
}
