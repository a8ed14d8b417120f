/*
 * Replays a client's 3D texture image upload: the eight unpack parameters carried in the request
 * are set on the renderer one by one, then glTexImage3D is called with the image fields and either
 * the pixels or null.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexImage3DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexImage3D cmd;

    public GLTexImage3DRenderCmd(RawGLrop_TexImage3D r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        // The 2D and sub-image 1D/2D commands use GLBitmapRenderCmd.setupState, but this request
        // carries its unpack fields inline, so each one is stored here; all of them must be set
        // before glTexImage3D reads the pixels, and they stay set in the context after this call.
        gl.glPixelStorei(GLConstants.GL_UNPACK_SWAP_BYTES.getValue(), this.cmd.swapBytes);
        gl.glPixelStorei(GLConstants.GL_UNPACK_LSB_FIRST.getValue(), this.cmd.lsbFirst);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ROW_LENGTH.getValue(), this.cmd.rowLength);
        gl.glPixelStorei(GLConstants.GL_UNPACK_IMAGE_HEIGHT.getValue(), this.cmd.imageHeight);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_ROWS.getValue(), this.cmd.skipRows);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_IMAGES.getValue(), this.cmd.skipImages);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_PIXELS.getValue(), this.cmd.skipPixels);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ALIGNMENT.getValue(), this.cmd.alignment);

        // Pixels go to any target when nullImage is zero; proxy targets never read them. A nonzero
        // nullImage gets null.
        gl.glTexImage3D(this.cmd.target.value, this.cmd.level, this.cmd.internalformat,
                this.cmd.width, this.cmd.height, this.cmd.depth,
                this.cmd.border, this.cmd.format.value, this.cmd.type.value,
                (this.cmd.nullImage != 0) ? null :
                        GLTexImage1DRenderCmd.wrappixels(this.cmd.pixels));
    }
}
