package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.nio.Buffer;

/*
 * Forwards OpenGL calls to native JNI methods.
 */
public class GL implements IGLRender {
    /**
     * GL keeps the pointer passed here and reads the array only during later draw calls. pointer
     * must therefore stay reachable, with its contents unchanged, until those draws finish. The
     * array set is the one for the unit chosen by the last glClientActiveTexture call, so that
     * call must come first.
     */
    public void glTexCoordPointer(int size, int type, int stride, Buffer pointer, int offset) {
        try {
            // Each wrapper only calls its static native twin and checks no argument. Anything
            // thrown by the native call reaches the caller unchanged. Because the natives are
            // static, every GL instance reaches the same native entry points.
            glTexCoordPointer_JNI(size, type, stride, pointer, offset);
        } finally {
        }
    }

    public static native void glTexEnvf_JNI(int target, int pname, float param);
    public void glTexEnvf(int target, int pname, float param) {
        try {
            glTexEnvf_JNI(target, pname, param);
        } finally {
        }
    }
    /**
     * For GL_TEXTURE_ENV_COLOR, GL reads four floats from params.
     */
    public static native void glTexEnvfv_JNI(int target, int pname, float[] params);
    public void glTexEnvfv(int target, int pname, float[] params) {
        try {
            glTexEnvfv_JNI(target, pname, params);
        } finally {
        }
    }

    public static native void glTexEnvi_JNI(int target, int pname, int param);
    public void glTexEnvi(int target, int pname, int param) {
        try {
            glTexEnvi_JNI(target, pname, param);
        } finally {
        }
    }
    public static native void glTexEnviv_JNI(int target, int pname, int[] params);
    public void glTexEnviv(int target, int pname, int[] params) {
        try {
            glTexEnviv_JNI(target, pname, params);
        } finally {
        }
    }

    public static native void glTexGend_JNI(int coord, int pname, double param);
    public void glTexGend(int coord, int pname, double param) {
        try {
            glTexGend_JNI(coord, pname, param);
        } finally {
        }
    }
    public static native void glTexGendv_JNI(int coord, int pname, double[] params);
    public void glTexGendv(int coord, int pname, double[] params) {
        try {
            glTexGendv_JNI(coord, pname, params);
        } finally {
        }
    }

    public static native void glTexGenf_JNI(int coord, int pname, float param);
    public void glTexGenf(int coord, int pname, float param) {
        try {
            glTexGenf_JNI(coord, pname, param);
        } finally {
        }
    }
    public static native void glTexGenfv_JNI(int coord, int pname, float[] params);
    public void glTexGenfv(int coord, int pname, float[] params) {
        try {
            glTexGenfv_JNI(coord, pname, params);
        } finally {
        }
    }

    public static native void glTexGeni_JNI(int coord, int pname, int param);
    public void glTexGeni(int coord, int pname, int param) {
        try {
            glTexGeni_JNI(coord, pname, param);
        } finally {
        }
    }
    public static native void glTexGeniv_JNI(int coord, int pname, int[] params);
    public void glTexGeniv(int coord, int pname, int[] params) {
        try {
            glTexGeniv_JNI(coord, pname, params);
        } finally {
        }
    }

    public static native void glTexImage1D_JNI(int target, int level, int internalformat, int w, int border, int format, int type, Object pixels);
    public void glTexImage1D(int target, int level, int internalformat, int w, int border, int format, int type, Object pixels) {
        try {
            glTexImage1D_JNI(target, level, internalformat, w, border, format, type, pixels);
        } finally {
        }
    }
    public static native void glTexImage2D_JNI(int target, int level, int internalformat, int w, int h, int border, int format, int type, Object pixels);
    /**
     * GL reads w*h pixels laid out by format and type, with each row padded to
     * GL_UNPACK_ALIGNMENT. For example, 64x32 in GL_RGBA with GL_UNSIGNED_BYTE gives 256-byte rows
     * and 8192 bytes in all. border is 0 or 1.
     */
    public void glTexImage2D(int target, int level, int internalformat, int w, int h, int border, int format, int type, Object pixels) {
        try {
            glTexImage2D_JNI(target, level, internalformat, w, h, border, format, type, pixels);
        } finally {

        }
    }

    public static native void glTexParameterf_JNI(int target, int pname, float param);
    public void glTexParameterf(int target, int pname, float param) {
        try {
            glTexParameterf_JNI(target, pname, param);
        } finally {

        }
    }
    public static native void glTexParameterfv_JNI(int target, int pname, float[] params);
    public void glTexParameterfv(int target, int pname, float[] params) {
        try {
            glTexParameterfv_JNI(target, pname, params);
        } finally {

        }
    }
    public static native void glTexParameteri_JNI(int target, int pname, int param);

    public void glTexParameteri(int target, int pname, int param) {
        try {
            glTexParameteri_JNI(target, pname, param);
        } finally {
        }
    }
    public static native void glTexParameteriv_JNI(int target, int pname, int[] params);
    public void glTexParameteriv(int target, int pname, int[] params) {
        try {
            glTexParameteriv_JNI(target, pname, params);
        } finally {
        }
    }

    public static native void glTexSubImage1D_JNI(int target, int level, int xoff, int w, int format, int type, Object pixels);
    public void glTexSubImage1D(int target, int level, int xoff, int w, int format, int type, Object pixels) {
        try {
            glTexSubImage1D_JNI(target, level, xoff, w, format, type, pixels);
        } finally {
        }
    }
    public static native void glTexSubImage2D_JNI(int target, int level, int xoff, int yoff, int w, int h, int format, int type, Object pixels);
    /**
     * The region xoff..xoff+w by yoff..yoff+h must fit inside the level already defined by
     * glTexImage2D. Otherwise GL raises GL_INVALID_VALUE and leaves the texture as it was.
     */
    public void glTexSubImage2D(int target, int level, int xoff, int yoff, int w, int h, int format, int type, Object pixels) {
        try {
            glTexSubImage2D_JNI(target, level, xoff, yoff, w, h, format, type, pixels);
        } finally {
        }
    }
    /**
     * This multiplies the current matrix on the right, so it acts on vertices before any transform
     * issued earlier; call order decides the result.
     */
    public static native void glTranslated_JNI(double x, double y, double z);
    public void glTranslated(double x, double y, double z) {
        try {
            glTranslated_JNI(x, y, z);
        } finally {
        }
    }
    public static native void glTranslatef_JNI(float x, float y, float z);
    public void glTranslatef(float x, float y, float z) {
        try {
            glTranslatef_JNI(x, y, z);
        } finally {
        }
    }

    public static native void glVertex2dv_JNI(double[] v);
    /**
     * GL reads the first two elements of v and sets z to 0 and w to 1.
     */
    public void glVertex2dv(double[] v) {
        try {
            glVertex2dv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex2fv_JNI(float[] v);
    public void glVertex2fv(float[] v) {
        try {
            glVertex2fv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex2iv_JNI(int[] v);
    public void glVertex2iv(int[] v) {
        try {
            glVertex2iv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex2sv_JNI(short[] v);
    public void glVertex2sv(short[] v) {
        try {
            glVertex2sv_JNI(v);
        } finally {
        }
    }

    /**
     * GL reads the first three elements of v and sets w to 1.
     */
    public static native void glVertex3dv_JNI(double[] v);
    public void glVertex3dv(double[] v) {
        try {
            glVertex3dv_JNI(v);
        } finally  {
        }
    }
    public static native void glVertex3fv_JNI(float[] v);
    public void glVertex3fv(float[] v) {
        try {
            glVertex3fv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex3iv_JNI(int[] v);
    public void glVertex3iv(int[] v) {
        try {
            glVertex3iv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex3sv_JNI(short[] v);
    public void glVertex3sv(short[] v) {
        try {
            glVertex3sv_JNI(v);
        } finally {
        }
    }

    /**
     * All four elements of v are read, w included.
     */
    public static native void glVertex4dv_JNI(double[] v);
    public void glVertex4dv(double[] v) {
        try {
            glVertex4dv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex4fv_JNI(float[] v);
    public void glVertex4fv(float[] v) {
        try {
            glVertex4fv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex4iv_JNI(int[] v);
    public void glVertex4iv(int[] v){
        try {
            glVertex4iv_JNI(v);
        } finally {
        }
    }
    public static native void glVertex4sv_JNI(short[] v);
    public void glVertex4sv(short[] v) {
        try {
            glVertex4sv_JNI(v);
        } finally {
        }
    }

    /**
     * As with texture coordinates, GL reads this array when drawing, not now. With stride 0 the
     * elements are taken as tightly packed. For example, size 3 with GL_FLOAT gives 12 bytes per
     * vertex, so vertex n starts 12*n bytes in. offset is forwarded as its own argument next to
     * the buffer.
     */
    public static native void glVertexPointer_JNI(int size, int type, int stride, Buffer pointer, int offset);
    public void glVertexPointer(int size, int type, int stride, Buffer pointer, int offset) {
        try {
        glVertexPointer_JNI(size, type, stride, pointer, offset);
        } finally {
        }
    }

    /**
     * This maps device x from -1..1 onto pixels x..x+w. With x 0 and w 800, device 0 lands at
     * pixel 400. A negative w or h gives GL_INVALID_VALUE.
     */
    public static native void glViewport_JNI(int x, int y, int w, int h);
    public void glViewport(int x, int y, int w, int h) {
        try {
            glViewport_JNI(x, y, w, h);
        } finally {
        }
    }

    public static native void glBlendColor_JNI(float red, float green, float blue, float alpha);
    public void glBlendColor(float red, float green, float blue, float alpha) {
        try {
            glBlendColor_JNI(red, green, blue, alpha);
        } finally {
        }
    }

    public static native void glBlendEquation_JNI(int mode);
    public void glBlendEquation(int mode) {
        try {
            glBlendEquation_JNI(mode);
        } finally {
        }
    }

    /**
     * Every index among the first count values in indices must lie in start..end. For example,
     * indices 4, 5, 6 need start at most 4 and end at least 6. GL is not required to catch indices
     * outside that range, and the results are then undefined.
     */
    public static native void glDrawRangeElements_JNI(int mode, int start, int end, int count, int type, Buffer indices);
    public void glDrawRangeElements(int mode, int start, int end, int count, int type, Buffer indices) {
        try {
            glDrawRangeElements_JNI(mode, start, end, count, type, indices);
        } finally {
        }
    }

    public static native void glTexImage3D_JNI(int target, int level, int internalformat, int w, int h, int d, int border, int format, int type, Object pixels);
    public void glTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int format, int type, Object pixels) {
        try {
            glTexImage3D_JNI(target, level, internalformat, w, h, d, border, format, type, pixels);
        } finally {
        }
    }

    public static native void glTexSubImage3D_JNI(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int type, Object pixels);
    public void glTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int type, Object pixels) {
        try {
            glTexSubImage3D_JNI(target, level, xoff, yoff, zoff, w, h, d, format, type, pixels);
        } finally {
        }
    }

    public static native void glCopyTexSubImage3D_JNI(int target, int level, int xoff, int yoff, int zoff, int x, int y, int w, int h);
    public void glCopyTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int x, int y, int w, int h) {
        try {
            glCopyTexSubImage3D_JNI(target, level, xoff, yoff, zoff, x, y, w, h);
        } finally {
        }
    }

    /**
     * w must be a power of two, and table supplies w entries in format and type. For w 256 with
     * GL_RGBA and GL_UNSIGNED_BYTE that is 1024 bytes.
     */
    public static native void glColorTable_JNI(int target, int internalformat, int w, int format, int type, byte[] table);
    public void glColorTable(int target, int internalformat, int w, int format, int type, byte[] table) {
        try {
            glColorTable_JNI(target, internalformat, w, format, type, table);
        } finally {
        }
    }
    public static native void glColorTableParameterfv_JNI(int target, int pname, float[] params);
    public void glColorTableParameterfv(int target, int pname, float[] params) {
        try {
            glColorTableParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glColorTableParameteriv_JNI(int target, int pname, int[] params);
    public void glColorTableParameteriv(int target, int pname, int[] params) {
        try {
            glColorTableParameteriv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glCopyColorTable_JNI(int target, int internalformat, int x, int y, int w);
    public void glCopyColorTable(int target, int internalformat, int x, int y, int w) {
        try {
            glCopyColorTable_JNI(target, internalformat, x, y, w);
        } finally {
        }
    }
    /**
     * GL writes into table, which needs room for the whole table in format and type.
     */
    public static native void glGetColorTable_JNI(int target, int format, int type, byte[] table);
    public void glGetColorTable(int target, int format, int type, byte[] table) {
        try {
            glGetColorTable_JNI(target, format, type, table);
        } finally {
        }
    }
    public static native void glGetColorTableParameterfv_JNI(int target, int pname, float[] params);
    public void glGetColorTableParameterfv(int target, int pname, float[] params) {
        try {
            glGetColorTableParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glGetColorTableParameteriv_JNI(int target, int pname, int[] params);
    public void glGetColorTableParameteriv(int target, int pname, int[] params) {
        try {
            glGetColorTableParameteriv_JNI(target, pname, params);
        } finally {
        }
    }

    public static native void glColorSubTable_JNI(int target, int start, int count, int format, int type, byte[] data);
    public void glColorSubTable(int target, int start, int count, int format, int type, byte[] data) {
        try {
            glColorSubTable_JNI(target, start, count, format, type, data);
        } finally {
        }
    }

    public static native void glCopyColorSubTable_JNI(int target, int start, int x, int y, int w);
    public void glCopyColorSubTable(int target, int start, int x, int y, int w) {
        try {
            glCopyColorSubTable_JNI(target, start, x, y, w);
        } finally {
        }
    }

    public static native void glConvolutionFilter1D_JNI(int target, int internalformat, int w, int format, int type, byte[] image);
    public void glConvolutionFilter1D(int target, int internalformat, int w, int format, int type, byte[] image) {
        try {
            glConvolutionFilter1D_JNI(target, internalformat, w, format, type, image);
        } finally {
        }
    }
    public static native void glConvolutionFilter2D_JNI(int target, int internalformat, int w, int h, int format, int type, byte[] image);
    public void glConvolutionFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] image) {
        try {
            glConvolutionFilter2D_JNI(target, internalformat, w, h, format, type, image);
        } finally {
        }
    }
    public static native void glConvolutionParameterf_JNI(int target, int pname, float params);
    public void glConvolutionParameterf(int target, int pname, float params) {
        try {
            glConvolutionParameterf_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glConvolutionParameterfv_JNI(int target, int pname, float[] params);
    public void glConvolutionParameterfv(int target, int pname, float[] params) {
        try {
            glConvolutionParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glConvolutionParameteri_JNI(int target, int pname, int params);
    public void glConvolutionParameteri(int target, int pname, int params) {
        try {
            glConvolutionParameteri_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glConvolutionParameteriv_JNI(int target, int pname, int[] params);
    public void glConvolutionParameteriv(int target, int pname, int[] params) {
        try {
            glConvolutionParameteriv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glCopyConvolutionFilter1D_JNI(int target, int internalformat, int x, int y, int w);
    public void glCopyConvolutionFilter1D(int target, int internalformat, int x, int y, int w) {
        try {
            glCopyConvolutionFilter1D_JNI(target, internalformat, x, y, w);
        } finally {
        }
    }
    public static native void glCopyConvolutionFilter2D_JNI(int target, int internalformat, int x, int y, int w, int h);
    public void glCopyConvolutionFilter2D(int target, int internalformat, int x, int y, int w, int h) {
        try {
            glCopyConvolutionFilter2D_JNI(target, internalformat, x, y, w, h);
        } finally {
        }
    }
    public static native void glGetConvolutionFilter_JNI(int target, int format, int type, byte[] image);
    public void glGetConvolutionFilter(int target, int format, int type, byte[] image) {
        try {
            glGetConvolutionFilter_JNI(target, format, type, image);
        } finally {
        }
    }
    public static native void glGetConvolutionParameterfv_JNI(int target, int pname, float[] params);
    public void glGetConvolutionParameterfv(int target, int pname, float[] params) {
        try {
            glGetConvolutionParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glGetConvolutionParameteriv_JNI(int target, int pname, int[] params);
    public void glGetConvolutionParameteriv(int target, int pname, int[] params) {
        try {
            glGetConvolutionParameteriv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glGetSeparableFilter_JNI(int target, int format, int type, byte[] row, byte[] column, byte[] span);
    public void glGetSeparableFilter(int target, int format, int type, byte[] row, byte[] column, byte[] span) {
        try {
            glGetSeparableFilter_JNI(target, format, type, row, column, span);
        } finally {
        }
    }
    public static native void glSeparableFilter2D_JNI(int target, int internalformat, int w, int h, int format, int type, byte[] row, byte[] column);
    public void glSeparableFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] row, byte[] column) {
        try {
            glSeparableFilter2D_JNI(target, internalformat, w, h, format, type, row, column);
        } finally {
        }
    }
    /**
     * values receives the histogram counts, and with reset true GL zeroes the counters after
     * reading. values must have room for the histogram width times the components of format in
     * type.
     */
    public static native void glGetHistogram_JNI(int target, boolean reset, int format, int type, byte[] values);
    public void glGetHistogram(int target, boolean reset, int format, int type, byte[] values) {
        try {
            glGetHistogram_JNI(target, reset, format, type, values);
        } finally {
        }
    }
    public static native void glGetHistogramParameterfv_JNI(int target, int pname, float[] params);
    public void glGetHistogramParameterfv(int target, int pname, float[] params) {
        try {
            glGetHistogramParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glGetHistogramParameteriv_JNI(int target, int pname, int[] params);
    public void glGetHistogramParameteriv(int target, int pname, int[] params) {
        try {
            glGetHistogramParameteriv_JNI(target, pname, params);
        } finally {
        }
    }
    /**
     * reset is a byte here, while glGetHistogram takes a boolean, so the two calls are not written
     * the same way at the call site.
     */
    public static native void glGetMinmax_JNI(int target, byte reset, int format, int type, byte[] values);
    public void glGetMinmax(int target, byte reset, int format, int type, byte[] values) {
        try {
            glGetMinmax_JNI(target, reset, format, type, values);
        } finally {
        }
    }
    public static native void glGetMinmaxParameterfv_JNI(int target, int pname, float[] params);
    public void glGetMinmaxParameterfv(int target, int pname, float[] params) {
        try {
            glGetMinmaxParameterfv_JNI(target, pname, params);
        } finally {
        }
    }
    public static native void glGetMinmaxParameteriv_JNI(int target, int pname, int[] params);
    public void glGetMinmaxParameteriv(int target, int pname, int[] params) {
        try {
            glGetMinmaxParameteriv_JNI(target, pname, params);
        } finally {
        }
    }
    /**
     * The calls from glColorTable through glResetMinmax need the imaging subset of GL; without it
     * GL reports an error. w must be a power of two. With sink true, pixels are counted and then
     * discarded rather than drawn.
     */
    public static native void glHistogram_JNI(int target, int w, int internalformat, boolean sink);
    public void glHistogram(int target, int w, int internalformat, boolean sink) {
        try {
            glHistogram_JNI(target, w, internalformat, sink);
        } finally {
        }
    }
    public static native void glMinmax_JNI(int target, int internalformat, boolean sink);
    public void glMinmax(int target, int internalformat, boolean sink) {
        try {
            glMinmax_JNI(target, internalformat, sink);
        } finally {
        }
    }

    public static native void glResetHistogram_JNI(int target);
    public void glResetHistogram(int target) {
        try {
            glResetHistogram_JNI(target);
        } finally {
        }
    }

    public static native void glResetMinmax_JNI(int target);
    public void glResetMinmax(int target) {
        try {
            glResetMinmax_JNI(target);
        } finally {
        }
    }

    /**
     * This takes the same GL_TEXTURE0-based enum as glClientActiveTexture. Here it picks the unit
     * that later glTexEnv, glTexGen, glTexParameter and glTexImage calls change, so it must come
     * before them.
     */
    public static native void glActiveTexture_JNI(int texture);
    public void glActiveTexture(int texture) {
        try {
            glActiveTexture_JNI(texture);
        } finally {

        }
    }

    /**
     * value is clamped to 0..1. With invert true, the complement of the coverage mask is used.
     */
    public static native void glSampleCoverage_JNI(float value, boolean invert);
    public void glSampleCoverage(float value, boolean invert) {
        try {
            glSampleCoverage_JNI(value, invert);
        } finally {
        }
    }

    public static native void glCompressedTexImage3D_JNI(int target, int level, int internalformat, int w, int h, int d, int border, int imageSize, byte[] data);
    public void glCompressedTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int imageSize, byte[] data) {
        try {
            glCompressedTexImage3D_JNI(target, level, internalformat, w, h, d, border, imageSize, data);
        } finally {

        }
    }
    public static native void glCompressedTexImage2D_JNI(int target, int level, int internalformat, int w, int h, int border, int imageSize, byte[] data);
    /**
     * imageSize is the byte count of the compressed image for w, h and internalformat, and GL
     * rejects a size that does not fit the format. data must hold at least imageSize bytes.
     */
    public void glCompressedTexImage2D(int target, int level, int internalformat, int w, int h, int border, int imageSize, byte[] data) {
        try {
            glCompressedTexImage2D_JNI(target, level, internalformat, w, h, border, imageSize, data);
        } finally {
        }
    }

    public static native void glCompressedTexImage1D_JNI(int target, int level, int internalformat, int w, int border, int imageSize, byte[] data);
    public void glCompressedTexImage1D(int target, int level, int internalformat, int w, int border, int imageSize, byte[] data) {
        try {
            glCompressedTexImage1D_JNI(target, level, internalformat, w, border, imageSize, data);
        } finally {
        }
    }

    public static native void glCompressedTexSubImage3D_JNI(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int imageSize, byte[] data);
    public void glCompressedTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int imageSize, byte[] data) {
        try {
            glCompressedTexSubImage3D_JNI(target, level, xoff, yoff, zoff, w, h, d, format, imageSize, data);
        } finally {
        }
    }
    public static native void glCompressedTexSubImage2D_JNI(int target, int level, int xoff, int yoff, int w, int h, int format, int imageSize, byte[] data);
    public void glCompressedTexSubImage2D(int target, int level, int xoff, int yoff, int w, int h, int format, int imageSize, byte[] data) {
        try {
            glCompressedTexSubImage2D_JNI(target, level, xoff, yoff, w, h, format, imageSize, data);
        } finally {
        }
    }
    public static native void glCompressedTexSubImage1D_JNI(int target, int level, int xoff, int w, int format, int imageSize, byte[] data);
    public void glCompressedTexSubImage1D(int target, int level, int xoff, int w, int format, int imageSize, byte[] data) {
        try {
            glCompressedTexSubImage1D_JNI(target, level, xoff, w, format, imageSize, data);
        } finally {
        }
    }
    public static native void glGetCompressedTexImage_JNI(int target, int level, byte[] img);
    public void glGetCompressedTexImage(int target, int level, byte[] img) {
        try {
            glGetCompressedTexImage_JNI(target, level, img);
        } finally {
        }
    }

    /**
     * texture is an enum, GL_TEXTURE0 plus the unit index, not the bare index: unit 2 is
     * GL_TEXTURE0 + 2. It picks the unit that later glTexCoordPointer calls bind to, independently
     * of glActiveTexture.
     */
    public static native void glClientActiveTexture_JNI(int texture);
    public void glClientActiveTexture(int texture) {
        try {
            glClientActiveTexture_JNI(texture);
        } finally {
        }
    }

    /**
     * target is GL_TEXTURE0 plus a unit, as for glActiveTexture. Only s is given; GL sets t and r
     * to 0 and q to 1.
     */
    public static native void glMultiTexCoord1d_JNI(int target, double s);
    public void glMultiTexCoord1d(int target, double s) {
        try {
            glMultiTexCoord1d_JNI(target, s);
        } finally {
        }
    }
    public static native void glMultiTexCoord1f_JNI(int target, float s);
    public void glMultiTexCoord1f(int target, float s) {
        try {
            glMultiTexCoord1f_JNI(target, s);
        } finally {
        }
    }
    public static native void glMultiTexCoord1i_JNI(int target, int s);
    public void glMultiTexCoord1i(int target, int s) {
        try {
            glMultiTexCoord1i_JNI(target, s);
        } finally {
        }
    }
    public static native void glMultiTexCoord1s_JNI(int target, short s);

}
