/*
 * Replays a decoded bitmap render op in two steps. First the op's pixel header is loaded into the
 * renderer's unpack state. Then the bitmap header's size, origin, raster move and bits are drawn
 * with glBitmap.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Bitmap;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import org.jetbrains.annotations.NotNull;

public class GLBitmapRenderCmd implements GLRenderCmd {

    private final RawGLrop_Bitmap cmd;

    public GLBitmapRenderCmd(RawGLrop_Bitmap cmd) {
        this.cmd = cmd;
    }

    /**
     * Sets the six unpack pixel-store parameters from a pixel header, so later pixel reads honour
     * the header's byte swapping, bit order, row length, skipped rows and pixels, and alignment.
     */
    public static void setupState(@NotNull IGLRender gl, @NotNull RawGLX_PixelHeader hdr) {
        gl.glPixelStorei(GLConstants.GL_UNPACK_SWAP_BYTES.getValue(), hdr.swapBytes);
        gl.glPixelStorei(GLConstants.GL_UNPACK_LSB_FIRST.getValue(), hdr.lsbFirst);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ROW_LENGTH.getValue(), hdr.rowLength);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_ROWS.getValue(), hdr.skipRows);
        gl.glPixelStorei(GLConstants.GL_UNPACK_SKIP_PIXELS.getValue(), hdr.skipPixels);
        gl.glPixelStorei(GLConstants.GL_UNPACK_ALIGNMENT.getValue(), hdr.alignment);
    }

    @Override
    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // This step must come before glBitmap, because the unpack state decides how the bitmap
        // bytes are read; the settings stay in place after the op finishes.
        setupState(gl, cmd.phdr);
        gl.glBitmap(
            cmd.bhdr.width, cmd.bhdr.height,
            cmd.bhdr.xorig, cmd.bhdr.yorig,
            cmd.bhdr.xmove, cmd.bhdr.ymove, cmd.bhdr.bitmap);
    }
}
