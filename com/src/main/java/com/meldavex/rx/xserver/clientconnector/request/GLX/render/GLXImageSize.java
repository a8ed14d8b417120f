/*
 * Computes how many bytes or values the data in GLX render and query requests takes up, from GL
 * format, type, target, dimensions and pixel-store settings. getSize does the image arithmetic,
 * and getTexSize and getReadPixelsSize call it with fixed defaults: no row-length or image-height
 * override, no skips and 4-byte alignment. getMapSize and getPixelMapSize cannot work from the
 * parameters alone, so they read the current map order or pixel-map size from the live GL state
 * through IGLRender. Every method returns -1 for input it cannot size.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.extensions.GLX.ddglx.IGLRender;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("SameParameterValue")
public class GLXImageSize {
    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private GLXImageSize() {
    }

    /**
     * Returns the byte length of an image, 0 when there is nothing to send, or -1 when the input
     * is invalid or the result does not fit in an int. The checks run in a fixed order. Negative
     * dimensions and misused bitmaps are rejected before the zero-size and proxy early returns.
     * Because of this order, a zero width with alignment 0 returns 0 and not -1. Alignment and
     * skips are validated only after those early returns.
     */
    public static int getSize(
            int       llformat,
            int       lltype,
            int       lltarget,
            int       xxwidth,
            int       xxheight,
            int       xxdepth,
            int       xximage_height,
            int       xxrow_length,
            int       xxskip_images,
            int       xxskip_rows,
            int       xxalignment
    ) {
        int lintBytesPerElement;
        int lintElementsPerGroup;
        long widthInBytes;
        final long height;
        final long size;


        /*
        ** Return size of image described by the glTex{Sub}Image parameters.
        ** Returns -1 if the format or type is bad
        ** or one of the dimensions is negative.
        */
        if ((xxwidth < 0) || (xxheight < 0) || (xxdepth < 0))
            return -1;

        /*
        ** Bitmaps are only accepted for color index and stencil index formats
        */
        if ((lltype == GLConstants.GL_BITMAP.getValue()) &&
                (llformat != GLConstants.GL_COLOR_INDEX.getValue()) &&
                (llformat != GLConstants.GL_STENCIL_INDEX.getValue())) {
            return -1;
        }

        /*
        ** If the user supplies a width, height or depth of zero,
        ** then the size of the image is zero.
        */
        if ((xxwidth == 0) || (xxheight == 0) || (xxdepth == 0))
            return 0;

        /*
        ** Proxy targets carry no image data, so their size is zero.
        */
        if ((lltarget == GLConstants.GL_PROXY_TEXTURE_1D.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_2D.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_3D.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_4D.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_CUBE_MAP.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_RECTANGLE.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_HISTOGRAM.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_COLOR_TABLE.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_TEXTURE_COLOR_TABLE.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_POST_CONVOLUTION_COLOR_TABLE.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_POST_COLOR_MATRIX_COLOR_TABLE.getValue()) ||
                (lltarget == GLConstants.GL_PROXY_POST_IMAGE_TRANSFORM_COLOR_TABLE_HP.getValue()) ) {
            return 0;
        }

        /*
        ** Alignment must be positive and skip counts non-negative.
        */
        if ((xxalignment <= 0) || (xxskip_rows < 0) || (xxskip_images < 0)) {
            return -1;
        }

        // GL_BITMAP packs one bit per pixel. This path ignores depth, image height and
        // skip_images, and returns the padded row bytes times (height + skip_rows).
        if (lltype == GLConstants.GL_BITMAP.getValue()) {
            int widthInBitmapElements;
            final long remainder;

            // A positive row length replaces the width as the stride. Zero or a negative value
            // falls back to the width.
            widthInBitmapElements = (
                    xxrow_length > 0 ?
                    xxrow_length :
                    xxwidth);

            /*
            ** Round up to whole bytes
            */
            widthInBytes = ((long) widthInBitmapElements + 7) >> 3;

            // Worked example: a width of 10 gives (10+7)>>3 = 2 bytes. With alignment 4 the
            // remainder is 2, so the row is padded to 4 bytes. With height 3 and skip_rows 1 the
            // size is 4 * 4 = 16.
            remainder = widthInBytes % xxalignment;

            final long bitmapSize = (((long) xxheight + xxskip_rows) *
                    (
                            remainder != 0 ?
                                    widthInBytes + (xxalignment - remainder) :
                                    widthInBytes
                    ));
            return toImageSize(bitmapSize);
        }

        // Components per pixel, chosen by format. A format that none of these lists names returns
        // -1 before the type is examined.
        if ((llformat == GLConstants.GL_COLOR_INDEX.getValue()) ||
                (llformat == GLConstants.GL_STENCIL_INDEX.getValue()) ||
                (llformat == GLConstants.GL_DEPTH_COMPONENT.getValue()) ||
                (llformat == GLConstants.GL_RED.getValue()) ||
                (llformat == GLConstants.GL_GREEN.getValue()) ||
                (llformat == GLConstants.GL_BLUE.getValue()) ||
                (llformat == GLConstants.GL_ALPHA.getValue()) ||
                (llformat == GLConstants.GL_LUMINANCE.getValue()) ||
                (llformat == GLConstants.GL_RED_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_GREEN_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_BLUE_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_ALPHA_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_INTENSITY.getValue())) {
            lintElementsPerGroup = 1;
        } else if ((llformat == GLConstants.GL_422.getValue()) ||
                (llformat == GLConstants.GL_422_REV.getValue()) ||
                (llformat == GLConstants.GL_422_AVERAGE.getValue()) ||
                (llformat == GLConstants.GL_422_REV_AVERAGE.getValue()) ||
                (llformat == GLConstants.GL_DEPTH_STENCIL.getValue()) ||
                (llformat == GLConstants.GL_YCBCR_MESA.getValue()) ||
                (llformat == GLConstants.GL_LUMINANCE_ALPHA.getValue()) ||
                (llformat == GLConstants.GL_LUMINANCE_ALPHA_INTEGER.getValue())) {
            lintElementsPerGroup = 2;
        } else if ((llformat == GLConstants.GL_RGB.getValue()) ||
                (llformat == GLConstants.GL_BGR.getValue()) ||
                (llformat == GLConstants.GL_RGB_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_BGR_INTEGER.getValue())) {
            lintElementsPerGroup = 3;
        } else if ((llformat == GLConstants.GL_RGBA.getValue()) ||
                (llformat == GLConstants.GL_BGRA.getValue()) ||
                (llformat == GLConstants.GL_ABGR.getValue()) ||
                (llformat == GLConstants.GL_RGBA_INTEGER.getValue()) ||
                (llformat == GLConstants.GL_BGRA_INTEGER.getValue())) {
            lintElementsPerGroup = 4;
        } else {
            return -1;
        }

        // Bytes per component, chosen by type. Packed types store a whole pixel in one value, so
        // they also reset the group to 1 whatever the format chose.
        if ((lltype == GLConstants.GL_UNSIGNED_BYTE.getValue()) ||
                (lltype == GLConstants.GL_BYTE.getValue())) {
            lintBytesPerElement = 1;
        } else if ((lltype == GLConstants.GL_UNSIGNED_BYTE_3_3_2.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_BYTE_2_3_3_REV.getValue())) {
            lintBytesPerElement = 1;
            lintElementsPerGroup = 1;
        } else if ((lltype == GLConstants.GL_UNSIGNED_SHORT.getValue()) ||
                (lltype == GLConstants.GL_SHORT.getValue()) ||
                (lltype == GLConstants.GL_HALF_FLOAT.getValue()) ||
                (lltype == GLConstants.GL_HALF_FLOAT_OES.getValue())) {
            lintBytesPerElement = 2;
        } else if ((lltype == GLConstants.GL_UNSIGNED_SHORT_5_6_5.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_5_6_5_REV.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_4_4_4_4.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_4_4_4_4_REV.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_5_5_5_1.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_1_5_5_5_REV.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_8_8_MESA.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_SHORT_8_8_REV.getValue())) {
            lintBytesPerElement = 2;
            lintElementsPerGroup = 1;
        } else if ((lltype == GLConstants.GL_INT.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_INT.getValue()) ||
                (lltype == GLConstants.GL_FLOAT.getValue())) {
            lintBytesPerElement = 4;
        } else if ((lltype == GLConstants.GL_UNSIGNED_INT_8_8_8_8.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_INT_8_8_8_8_REV.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_INT_10_10_10_2.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_INT_2_10_10_10_REV.getValue()) ||
                (lltype == GLConstants.GL_UNSIGNED_INT_24_8.getValue())) {
            lintBytesPerElement = 4;
            lintElementsPerGroup = 1;
        } else if (lltype == GLConstants.GL_FLOAT_32_UNSIGNED_INT_24_8_REV.getValue()) {
            // One 4-byte float plus one 4-byte packed depth/stencil word makes 8 bytes per pixel.
            lintBytesPerElement = 4;
            lintElementsPerGroup = 2;
        } else {
            return -1;
        }

        // Row stride in bytes, as a long so the int product cannot wrap. Example: GL_RGB with
        // GL_UNSIGNED_BYTE and width 5 gives 5 * 3 * 1 = 15.
        widthInBytes = (
                xxrow_length > 0 ?
                (long) xxrow_length * lintElementsPerGroup * lintBytesPerElement :
                (long) xxwidth * lintElementsPerGroup * lintBytesPerElement
        );

        // Rounds the stride up to the next multiple of the alignment. In the example, 15 % 4 = 3,
        // so 1 byte is added and the stride becomes 16.
        widthInBytes += (
                widthInBytes % xxalignment == 0 ?
                0 :
                xxalignment - (widthInBytes % xxalignment)
        );

        // A positive image height replaces height as the number of rows per image slice. Skipped
        // rows are counted as part of each slice.
        height = (
                xximage_height > 0 ?
                (long) xximage_height + xxskip_rows :
                (long) xxheight + xxskip_rows
        );

        // multiplyExact throws on long overflow, which is reported as -1. Continuing the example
        // with height 2, depth 1 and no skips: 1 * 2 * 16 = 32 bytes.
        try {
            size = Math.multiplyExact(
                    Math.multiplyExact((long) xxdepth + xxskip_images, height),
                    widthInBytes);
        } catch (ArithmeticException e) {
            return -1;
        }

        return toImageSize(size);
    }

    /**
     * Narrows to int. Anything negative or above Integer.MAX_VALUE becomes -1, so callers need to
     * check only one sentinel.
     */
    private static int toImageSize(long size) {
        return (size < 0 || size > Integer.MAX_VALUE) ? -1 : (int) size;
    }

    /**
     * Unlike getSize, this takes the target as its first argument. It assumes a packed image with
     * no skips and the default alignment of 4.
     */
    public static int getTexSize(int lltarget, int llformat, int lltype, int xxwidth, int xxheight, int xxdepth) {
        return getSize(llformat, lltype, lltarget, xxwidth, xxheight, xxdepth, 0, 0, 0, 0, 4);
    }

    /**
     * Returns how many values a glGetMap query yields for an evaluator map, or -1 for an unknown
     * target or query. GL_DOMAIN and GL_ORDER have fixed counts. GL_COEFF depends on the order
     * currently set, so it reads that order from GL and multiplies by getKSize's per-point count
     * for the target.
     */
    public static int getMapSize(@NotNull IGLRender gl, int lltarget, int llquery) {
        int lint_k;
        int[] buf = new int[2];
        int rsize;
        if (
                (lltarget == GLConstants.GL_MAP1_COLOR_4.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_NORMAL.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_INDEX.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_TEXTURE_COORD_1.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_TEXTURE_COORD_2.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_TEXTURE_COORD_3.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_TEXTURE_COORD_4.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_VERTEX_3.getValue()) ||
                (lltarget == GLConstants.GL_MAP1_VERTEX_4.getValue())
        ) {
            if (llquery == GLConstants.GL_COEFF.getValue()) {
                lint_k = GLConstants.getKSize(lltarget);
                buf[0] = 0;
                gl.glGetMapiv(lltarget, GLConstants.GL_ORDER.getValue(), buf);
                // A 1D map has a single order, so the count is order * k.
                rsize = buf[0] * lint_k;
            } else if (llquery == GLConstants.GL_DOMAIN.getValue()) {
                rsize = 2;
            } else if (llquery == GLConstants.GL_ORDER.getValue()) {
                rsize = 1;
            } else {
                rsize = -1;
            }
        } else if (
                (lltarget == GLConstants.GL_MAP2_COLOR_4.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_NORMAL.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_INDEX.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_TEXTURE_COORD_1.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_TEXTURE_COORD_2.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_TEXTURE_COORD_3.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_TEXTURE_COORD_4.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_VERTEX_3.getValue()) ||
                (lltarget == GLConstants.GL_MAP2_VERTEX_4.getValue())) {
            // A 2D map has u and v orders. For example, orders 3 and 4 give 3 * 4 * k
            // coefficients.
            if (llquery == GLConstants.GL_COEFF.getValue()) {
                lint_k = GLConstants.getKSize(lltarget);
                buf[0] = 0;
                buf[1] = 0;
                // glGetMapiv with GL_ORDER fills both slots for a 2D map, which is why buf holds
                // two ints.
                gl.glGetMapiv(lltarget, GLConstants.GL_ORDER.getValue(), buf);
                rsize = buf[0] * buf[1] * lint_k;
            } else if (llquery == GLConstants.GL_DOMAIN.getValue()) {
                rsize = 4;
            } else if (llquery == GLConstants.GL_ORDER.getValue()) {
                rsize = 2;
            } else {
                rsize = -1;
            }
        } else {
            rsize = -1;
        }
        return rsize;
    }

    /**
     * Maps a pixel-map name to its matching *_SIZE query and asks GL for the current number of
     * entries. Any name not listed returns -1 without calling GL.
     */
    public static int getPixelMapSize(@NotNull IGLRender gl, int llquery) {
        int lint_map;
        if (llquery == GLConstants.GL_PIXEL_MAP_I_TO_I.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_I_TO_I_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_S_TO_S.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_S_TO_S_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_I_TO_R.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_I_TO_R_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_I_TO_G.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_I_TO_G_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_I_TO_B.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_I_TO_B_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_I_TO_A.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_I_TO_A_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_R_TO_R.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_R_TO_R_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_G_TO_G.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_G_TO_G_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_B_TO_B.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_B_TO_B_SIZE.getValue();
        } else if (llquery == GLConstants.GL_PIXEL_MAP_A_TO_A.getValue()) {
            lint_map = GLConstants.GL_PIXEL_MAP_A_TO_A_SIZE.getValue();
        } else {
            lint_map = -1;
        }
        // -1 serves as the not-found marker here, so no GL query is made for an unrecognized name.
        if (lint_map != -1) {
            int[] buf = new int[1];
            gl.glGetIntegerv(lint_map, buf);
            return buf[0];
        } else {
            return -1;
        }
    }

    /**
     * Reads back a single 2D image, so depth is fixed at 1 and the target passed is 0.
     */
    public static int getReadPixelsSize(int llformat, int lltype, int xxwidth, int xxheight) {
        return getSize(llformat, lltype, 0, xxwidth, xxheight, 1, 0, 0, 0, 0, 4);
    }
}
