/*
 * Replays a client's update of a box inside a 3D texture: the eight unpack parameters from the
 * request are stored on the renderer, then glTexSubImage3D gets the three offsets, three sizes,
 * format, type and wrapped pixels.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage3D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

public class GLTexSubImage3DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexSubImage3D cmd;

    public GLTexSubImage3DRenderCmd(RawGLrop_TexSubImage3D r) {
        this.cmd = r;
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData cxt) {
        // Same inline unpack sequence as GLTexImage3DRenderCmd; these settings must be in place
        // before glTexSubImage3D reads the pixels, and they remain in the context afterwards.
        gl.glPixelStorei(GLConstants.GL_UNPACK_SWAP_BYTES.getValue(), this.cmd.swapBytes);
        gl.glPixelStorei(GLConstants.GL_UNPACK_LSB_FIRST.getValue(), this.cmd.lsbFirst);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ROW_LENGTH.getValue(), this.cmd.rowLength);
        gl.glPixelStorei(GLConstants.GL_UNPACK_IMAGE_HEIGHT.getValue(), this.cmd.imageHeight);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_ROWS.getValue(), this.cmd.skipRows);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_IMAGES.getValue(), this.cmd.skipImages);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_PIXELS.getValue(), this.cmd.skipPixels);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ALIGNMENT.getValue(), this.cmd.alignment);

        // Target, format and type are passed as stored rather than through .value, and pixels are
        // always wrapped.
        gl.glTexSubImage3D(this.cmd.target, this.cmd.level,
                this.cmd.xoffset, this.cmd.yoffset, this.cmd.zoffset,
                this.cmd.width, this.cmd.height, this.cmd.depth,
                this.cmd.format, this.cmd.type,
                GLTexImage1DRenderCmd.wrappixels(this.cmd.pixels));
    }
}
