/*
 * Replays a decoded one-dimensional texture image upload. run first hands the pixel header to
 * GLBitmapRenderCmd.setupState, then calls glTexImage1D with the image header fields. Pixel data
 * goes through wrappixels only when the target is GL_TEXTURE_1D; for any other target it is
 * replaced by null.
 */
package com.meldavex.rx.xserver.extensions.GLX.request.render;

import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage1D;
import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.structures.GLXContextThreadData;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.jetbrains.annotations.Nullable;

public class GLTexImage1DRenderCmd implements GLRenderCmd {
    private final RawGLrop_TexImage1D cmd;

    public GLTexImage1DRenderCmd(RawGLrop_TexImage1D cmd) {
        this.cmd = cmd;
    }

    public void run(IGLRender gl, GLXContextThreadData threadData) {
        // Runs before the upload, so whatever setupState applies from pixelHdr is already in place
        // when glTexImage1D reads the pixels.
        GLBitmapRenderCmd.setupState(gl, cmd.pixelHdr);
        // Enum-like header fields (target, format, type) are unwrapped through value; level,
        // components, width and border are passed as stored.
        gl.glTexImage1D(
                cmd.imgHdr.target.value,
                cmd.imgHdr.level,
                cmd.imgHdr.components,
                cmd.imgHdr.width,
                cmd.imgHdr.border,
                cmd.imgHdr.format.value,
                cmd.imgHdr.type.value,
                cmd.imgHdr.target.value == GLConstants.GL_TEXTURE_1D.getValue() ?
                                           wrappixels(cmd.pixels)
                                         : null
        );
    }

    /**
     * Accepts a primitive array of byte, short, int, float or double and returns the buffer's
     * backing array, which for the wrap factory methods is the very array passed in. For example,
     * a short[] {1, 2} is wrapped by ShortBuffer.wrap and array() hands back that same short[].
     * null input returns null.
     */
    public static @Nullable Object wrappixels(@Nullable Object pixels) {
        Buffer buf;
        if (pixels != null) {
            if (pixels instanceof byte[]) {
                buf = ByteBuffer.wrap((byte[]) pixels);
            } else if (pixels instanceof short[]) {
                buf = ShortBuffer.wrap((short[]) pixels);
            } else if (pixels instanceof int[]) {
                buf = IntBuffer.wrap((int[]) pixels);
            } else if (pixels instanceof float[]) {
                buf = FloatBuffer.wrap((float[]) pixels);
            } else if (pixels instanceof double[]) {
                buf = DoubleBuffer.wrap((double[]) pixels);
            } else
                buf = null;

            assert buf != null;
            return buf.array();
        } else {
            return null;
        }
    }
}
