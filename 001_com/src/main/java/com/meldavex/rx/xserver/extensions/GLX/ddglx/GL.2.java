package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.nio.Buffer;

import org.jetbrains.annotations.Nullable;

/**
 * Every IGLRender method here passes its arguments unchanged to a static native with the same name
 * plus the suffix _JNI. Nothing is checked, copied or converted on the Java side, and the class
 * keeps no field, so any two instances issue identical calls.
 */
public class GL implements IGLRender {
    @Override
    public void glIndexs(short c) {
        glIndexs_JNI(c);
    }

    /**
     * JNI binds each native by its package, class and method name, with the underscore in _JNI
     * escaped as _1 in the C symbol. Renaming a native, the class or the package breaks the
     * binding, and the first call then throws UnsatisfiedLinkError.
     */
    static public native void glIndexub_JNI(byte c);

    /**
     * GL treats the color index byte as unsigned. A value of 200 is (byte) -56 in Java and keeps
     * the same bits.
     */
    @Override
    public void glIndexub(byte c) {
        glIndexub_JNI(c);
    }

    static public native void glInitNames_JNI();

    @Override
    public void glInitNames() {
        glInitNames_JNI();
    }

    static public native boolean glIsEnabled_JNI(int cap);

    @Override
    public boolean glIsEnabled(int cap) {
        return glIsEnabled_JNI(cap);
    }

    static public native boolean glIsList_JNI(int list);

    @Override
    public boolean glIsList(int list) {
        return glIsList_JNI(list);
    }

    static public native boolean glIsTexture_JNI(int texture);

    @Override
    public boolean glIsTexture(int texture) {
        return glIsTexture_JNI(texture);
    }

    static public native void glLightModelf_JNI(int pname, float param);


    @Override
    public void glLightModelf(int pname, float param) {
        glLightModelf_JNI(pname, param);
    }

    static public native void glLightModelfv_JNI(int pname, float[] params);

    @Override
    public void glLightModelfv(int pname, float[] params) {
        glLightModelfv_JNI(pname, params);
    }

    static public native void glLightModeli_JNI(int pname, int param);

    @Override
    public void glLightModeli(int pname, int param) {
        glLightModeli_JNI(pname, param);
    }

    static public native void glLightModeliv_JNI(int pname, int[] params);

    @Override
    public void glLightModeliv(int pname, int[] params) {
        glLightModeliv_JNI(pname, params);
    }

    static public native void glLightf_JNI(int light, int pname, float param);

    @Override
    public void glLightf(int light, int pname, float param) {
        glLightf_JNI(light, pname, param);
    }

    /**
     * The number of params depends on pname. GL_POSITION takes 4 floats, and a w of 0 makes the
     * light directional.
     */
    static public native void glLightfv_JNI(int light, int pname, float[] params);

    @Override
    public void glLightfv(int light, int pname, float[] params) {
        glLightfv_JNI(light, pname, params);
    }

    static public native void glLighti_JNI(int light, int pname, int param);

    @Override
    public void glLighti(int light, int pname, int param) {
        glLighti_JNI(light, pname, param);
    }

    static public native void glLightiv_JNI(int light, int pname, int[] params);

    @Override
    public void glLightiv(int light, int pname, int[] params) {
        glLightiv_JNI(light, pname, params);
    }

    /**
     * GL reads the pattern as 16 unsigned bits, while a Java short is signed. The pattern 0xF0F0
     * is therefore passed as -3856, with the same bits. GL clamps factor to 1..256.
     */
    static public native void glLineStipple_JNI(int factor, short pattern);

    @Override
    public void glLineStipple(int factor, short pattern) {
        glLineStipple_JNI(factor, pattern);
    }

    static public native void glLineWidth_JNI(float w);

    @Override
    public void glLineWidth(float w) {
        glLineWidth_JNI(w);
    }

    static public native void glListBase_JNI(int base);

    @Override
    public void glListBase(int base) {
        glListBase_JNI(base);
    }

    static public native void glLoadIdentity_JNI();

    @Override
    public void glLoadIdentity() {
        glLoadIdentity_JNI();
    }

    /**
     * A matrix is 16 values in column-major order under the GL standard, so a translation's x, y
     * and z sit at m[12], m[13] and m[14].
     */
    static public native void glLoadMatrixd_JNI(double[] m);

    @Override
    public void glLoadMatrixd(double[] m) {
        glLoadMatrixd_JNI(m);
    }

    static public native void glLoadMatrixf_JNI(float[] m);

    @Override
    public void glLoadMatrixf(float[] m) {
        glLoadMatrixf_JNI(m);
    }

    static public native void glLoadName_JNI(int name);

    @Override
    public void glLoadName(int name) {
        glLoadName_JNI(name);
    }

    static public native void glLogicOp_JNI(int opcode);

    @Override
    public void glLogicOp(int opcode) {
        glLogicOp_JNI(opcode);
    }

    /**
     * points must hold at least (order - 1) * stride + k values, where k is the number of
     * components for the target. A cubic GL_MAP1_VERTEX_3 with order 4 and stride 3 needs 12.
     */
    static public native void glMap1d_JNI(int target, double u1, double u2, int stride, int order, double[] points);

    @Override
    public void glMap1d(int target, double u1, double u2, int stride, int order, double[] points) {
        glMap1d_JNI(target, u1, u2, stride, order, points);
    }

    static public native void glMap1f_JNI(int target, float u1, float u2, int stride, int order, float[] points);

    @Override
    public void glMap1f(int target, float u1, float u2, int stride, int order, float[] points) {
        glMap1f_JNI(target, u1, u2, stride, order, points);
    }


    /**
     * With GL_MAP2_VERTEX_3, uorder and vorder of 4, ustride 3 and vstride 12, points must hold 48
     * values.
     */
    static public native void glMap2d_JNI(int target, double u1, double u2, int ustride, int uorder, double v1, double v2, int vstride, int vorder, double[] points);

    @Override
    public void glMap2d(int target, double u1, double u2, int ustride, int uorder, double v1, double v2, int vstride, int vorder, double[] points) {
        glMap2d_JNI(target, u1, u2, ustride, uorder, v1, v2, vstride, vorder, points);
    }

    static public native void glMap2f_JNI(int target, float u1, float u2, int ustride, int uorder, float v1, float v2, int vstride, int vorder, float[] points);

    @Override
    public void glMap2f(int target, float u1, float u2, int ustride, int uorder, float v1, float v2, int vstride, int vorder, float[] points) {
        glMap2f_JNI(target, u1, u2, ustride, uorder, v1, v2, vstride, vorder, points);
    }

    static public native void glMapGrid1d_JNI(int un, double u1, double u2);

    @Override
    public void glMapGrid1d(int un, double u1, double u2) {
        glMapGrid1d_JNI(un, u1, u2);
    }


    static public native void glMapGrid1f_JNI(int un, float u1, float u2);

    @Override
    public void glMapGrid1f(int un, float u1, float u2) {
        glMapGrid1f_JNI(un, u1, u2);
    }


    static public native void glMapGrid2d_JNI(int un, double u1, double u2, int vn, double v1, double v2);

    @Override
    public void glMapGrid2d(int un, double u1, double u2, int vn, double v1, double v2) {
        glMapGrid2d_JNI(un, u1, u2, vn, v1, v2);
    }

    static public native void glMapGrid2f_JNI(int un, float u1, float u2, int vn, float v1, float v2);

    @Override
    public void glMapGrid2f(int un, float u1, float u2, int vn, float v1, float v2) {
        glMapGrid2f_JNI(un, u1, u2, vn, v1, v2);
    }

    static public native void glMaterialf_JNI(int face, int pname, float param);

    @Override
    public void glMaterialf(int face, int pname, float param) {
        glMaterialf_JNI(face, pname, param);
    }

    static public native void glMaterialfv_JNI(int face, int pname, float[] params);

    @Override
    public void glMaterialfv(int face, int pname, float[] params) {
        glMaterialfv_JNI(face, pname, params);
    }

    static public native void glMateriali_JNI(int face, int pname, int param);

    @Override
    public void glMateriali(int face, int pname, int param) {
        glMateriali_JNI(face, pname, param);
    }

    static public native void glMaterialiv_JNI(int face, int pname, int[] params);

    @Override
    public void glMaterialiv(int face, int pname, int[] params) {
        glMaterialiv_JNI(face, pname, params);
    }

    static public native void glMatrixMode_JNI(int mode);

    @Override
    public void glMatrixMode(int mode) {
        glMatrixMode_JNI(mode);
    }

    static public native void glMultMatrixd_JNI(double[] m);

    @Override
    public void glMultMatrixd(double[] m) {
        glMultMatrixd_JNI(m);
    }

    static public native void glMultMatrixf_JNI(float[] m);

    @Override
    public void glMultMatrixf(float[] m) {
        glMultMatrixf_JNI(m);
    }

    static public native void glNewList_JNI(int list, int mode);

    @Override
    public void glNewList(int list, int mode) {
        glNewList_JNI(list, mode);
    }

    static public native void glNormal3bv_JNI(byte[] v);

    @Override
    public void glNormal3bv(byte[] v) {
        glNormal3bv_JNI(v);
    }

    static public native void glNormal3dv_JNI(double[] v);

    @Override
    public void glNormal3dv(double[] v) {
        glNormal3dv_JNI(v);
    }

    static public native void glNormal3fv_JNI(float[] v);

    @Override
    public void glNormal3fv(float[] v) {
        glNormal3fv_JNI(v);
    }

    static public native void glNormal3iv_JNI(int[] v);

    @Override
    public void glNormal3iv(int[] v) {
        glNormal3iv_JNI(v);
    }

    static public native void glNormal3sv_JNI(short[] v);

    @Override
    public void glNormal3sv(short[] v) {
        glNormal3sv_JNI(v);
    }

    // glIndexPointer
    @Override
    public void glIndexPointer(int type, int stride, Buffer pointer, int offset) {
        // The offset goes as its own argument, and the buffer's position is neither read nor moved
        // here. Under the GL standard a stride of 0 means the elements are tightly packed.
        glIndexPointer_JNI(type, stride, pointer, offset);
    }

    static public native void glIndexPointer_JNI(int type, int stride, Buffer pointer, int offset);

    // glNormalPointer
    @Override
    public void glNormalPointer(int type, int stride, Buffer pointer, int offset) {
        glNormalPointer_JNI(type, stride, pointer, offset);
    }

    static public native void glNormalPointer_JNI(int type, int stride, Buffer pointer, int offset);

    // glSecondaryColorPointer
    @Override
    public void glSecondaryColorPointer(int n, int type, int stride, Buffer pointer, int offset) {
        glSecondaryColorPointer_JNI(n, type, stride, pointer, offset);
    }


    static public native void glSecondaryColorPointer_JNI(int n, int type, int stride, Buffer pointer, int offset);

    static public native void glOrtho_JNI(double left, double right, double bottom, double top, double zNear, double zFar);

    @Override
    public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
        glOrtho_JNI(left, right, bottom, top, zNear, zFar);
    }

    static public native void glPassThrough_JNI(float token);

    @Override
    public void glPassThrough(float token) {
        glPassThrough_JNI(token);
    }

    /**
     * Under the GL standard, mapsize must be a power of two for the GL_PIXEL_MAP_I_TO_* and
     * GL_PIXEL_MAP_S_TO_S maps.
     */
    static public native void glPixelMapfv_JNI(int map, int mapsize, float[] values);

    @Override
    public void glPixelMapfv(int map, int mapsize, float[] values) {
        glPixelMapfv_JNI(map, mapsize, values);
    }

    static public native void glPixelMapuiv_JNI(int map, int mapsize, int[] values);

    @Override
    public void glPixelMapuiv(int map, int mapsize, int[] values) {
        glPixelMapuiv_JNI(map, mapsize, values);
    }

    /**
     * values holds unsigned 16-bit entries, so those above 32767 appear negative in Java. mapsize
     * is passed separately from values.length and is not checked against it.
     */
    static public native void glPixelMapusv_JNI(int map, int mapsize, short[] values);

    @Override
    public void glPixelMapusv(int map, int mapsize, short[] values) {
        glPixelMapusv_JNI(map, mapsize, values);
    }

    static public native void glPixelStoref_JNI(int pname, float param);

    @Override
    public void glPixelStoref(int pname, float param) {
        glPixelStoref_JNI(pname, param);
    }

    static public native void glPixelStorei_JNI(int pname, int param);

    /**
     * Pack and unpack alignment set here change the row size for glReadPixels and
     * glPolygonStipple. With the default alignment of 4, a row of 3 RGB unsigned-byte pixels holds
     * 9 bytes but takes 12.
     */
    @Override
    public void glPixelStorei(int pname, int param) {
        glPixelStorei_JNI(pname, param);
    }

    static public native void glPixelTransferf_JNI(int pname, float param);

    @Override
    public void glPixelTransferf(int pname, float param) {
        glPixelTransferf_JNI(pname, param);
    }

    static public native void glPixelTransferi_JNI(int pname, int param);

    @Override
    public void glPixelTransferi(int pname, int param) {
        glPixelTransferi_JNI(pname, param);
    }

    static public native void glPixelZoom_JNI(float xfactor, float yfactor);

    @Override
    public void glPixelZoom(float xfactor, float yfactor) {
        glPixelZoom_JNI(xfactor, yfactor);
    }

    static public native void glPointSize_JNI(float size);

    @Override
    public void glPointSize(float size) {
        glPointSize_JNI(size);
    }

    static public native void glPolygonMode_JNI(int face, int mode);

    @Override
    public void glPolygonMode(int face, int mode) {
        glPolygonMode_JNI(face, mode);
    }

    static public native void glPolygonOffset_JNI(float factor, float units);

    @Override
    public void glPolygonOffset(float factor, float units) {
        glPolygonOffset_JNI(factor, units);
    }

    /**
     * The mask is a 32x32 bit pattern, which is 128 bytes when tightly packed. It is read through
     * the unpack state set by glPixelStorei.
     */
    static public native void glPolygonStipple_JNI(byte[] mask);

    @Override
    public void glPolygonStipple(byte[] mask) {
        glPolygonStipple_JNI(mask);
    }

    static public native void glPopAttrib_JNI();

    @Override
    public void glPopAttrib() {
        glPopAttrib_JNI();
    }

    static public native void glPopClientAttrib_JNI();

    @Override
    public void glPopClientAttrib() {
        glPopClientAttrib_JNI();
    }

    static public native void glPopMatrix_JNI();

    @Override
    public void glPopMatrix() {
        glPopMatrix_JNI();
    }

    static public native void glPopName_JNI();

    @Override
    public void glPopName() {
        glPopName_JNI();
    }

    /**
     * n is passed separately from the array lengths. GL reads n entries from each array and clamps
     * the priorities to 0..1.
     */
    static public native void glPrioritizeTextures_JNI(int n, int[] textures, float[] priorities);

    @Override
    public void glPrioritizeTextures(int n, int[] textures, float[] priorities) {
        glPrioritizeTextures_JNI(n, textures, priorities);
    }

    /**
     * Each push must be matched by a pop. Under the GL standard, a pop on an empty stack or a push
     * on a full one only records GL_STACK_UNDERFLOW or GL_STACK_OVERFLOW.
     */
    static public native void glPushAttrib_JNI(int mask);

    @Override
    public void glPushAttrib(int mask) {
        glPushAttrib_JNI(mask);
    }

    static public native void glPushClientAttrib_JNI(int mask);

    @Override
    public void glPushClientAttrib(int mask) {
        glPushClientAttrib_JNI(mask);
    }

    static public native void glPushMatrix_JNI();

    @Override
    public void glPushMatrix() {
        glPushMatrix_JNI();
    }

    static public native void glPushName_JNI(int name);

    @Override
    public void glPushName(int name) {
        glPushName_JNI(name);
    }

    static public native void glRasterPos2dv_JNI(double[] v);

    @Override
    public void glRasterPos2dv(double[] v) {
        glRasterPos2dv_JNI(v);
    }

    static public native void glRasterPos2fv_JNI(float[] v);

    @Override
    public void glRasterPos2fv(float[] v) {
        glRasterPos2fv_JNI(v);
    }

    static public native void glRasterPos2iv_JNI(int[] v);

    @Override
    public void glRasterPos2iv(int v[]) {
        glRasterPos2iv_JNI(v);
    }

    static public native void glRasterPos2sv_JNI(short[] v);

    @Override
    public void glRasterPos2sv(short v[]) {
        glRasterPos2sv_JNI(v);
    }

    static public native void glRasterPos3dv_JNI(double[] v);

    @Override
    public void glRasterPos3dv(double v[]) {
        glRasterPos3dv_JNI(v);
    }

    static public native void glRasterPos3fv_JNI(float[] v);

    @Override
    public void glRasterPos3fv(float[] v) {
        glRasterPos3fv_JNI(v);
    }

    static public native void glRasterPos3iv_JNI(int[] v);

    @Override
    public void glRasterPos3iv(int[] v) {
        glRasterPos3iv_JNI(v);
    }

    static public native void glRasterPos3sv_JNI(short[] v);

    @Override
    public void glRasterPos3sv(short[] v) {
        glRasterPos3sv_JNI(v);
    }


    static public native void glRasterPos4dv_JNI(double[] v);

    @Override
    public void glRasterPos4dv(double[] v) {
        glRasterPos4dv_JNI(v);
    }

    static public native void glRasterPos4fv_JNI(float[] v);

    @Override
    public void glRasterPos4fv(float[] v) {
        glRasterPos4fv_JNI(v);
    }

    static public native void glRasterPos4iv_JNI(int[] v);

    @Override
    public void glRasterPos4iv(int[] v) {
        glRasterPos4iv_JNI(v);
    }

    static public native void glRasterPos4sv_JNI(short[] v);

    @Override
    public void glRasterPos4sv(short[] v) {
        glRasterPos4sv_JNI(v);
    }

    static public native void glReadBuffer_JNI(int mode);

    @Override
    public void glReadBuffer(int mode) {
        glReadBuffer_JNI(mode);
    }

    static public native void glReadPixels_JNI(int x, int y, int w, int h, int format, int type, Object pixels);

    /**
     * pixels is typed Object, so any array or Buffer reaches the native unchecked. It must be
     * large enough for the rows as packed under glPixelStorei: 4x2 RGBA unsigned bytes need 32
     * bytes.
     */
    @Override
    public void glReadPixels(int x, int y, int w, int h, int format, int type, Object pixels) {
        glReadPixels_JNI(x, y, w, h, format, type, pixels);
    }

    /**
     * Each array holds one corner as x, y, and only its first two entries are read.
     */
    static public native void glRectdv_JNI(double[] v1, double[] v2);

    @Override
    public void glRectdv(double[] v1, double[] v2) {
        glRectdv_JNI(v1, v2);
    }

    static public native void glRectfv_JNI(float[] v1, float[] v2);

    @Override
    public void glRectfv(float[] v1, float[] v2) {
        glRectfv_JNI(v1, v2);
    }

    static public native void glRectiv_JNI(int[] v1, int[] v2);

    @Override
    public void glRectiv(int[] v1, int[] v2) {
        glRectiv_JNI(v1, v2);
    }

    static public native void glRectsv_JNI(short[] v1, short[] v2);

    @Override
    public void glRectsv(short[] v1, short[] v2) {
        glRectsv_JNI(v1, v2);
    }

    static public native int glRenderMode_JNI(int mode);

    /**
     * Under the GL standard, leaving selection or feedback mode returns the number of hit records
     * or values. The count is negative when the buffer overflowed, and leaving render mode returns
     * 0.
     */
    @Override
    public int glRenderMode(int mode) {
        return glRenderMode_JNI(mode);
    }

    /**
     * The angle is in degrees under the GL standard.
     */
    static public native void glRotated_JNI(double angle, double x, double y, double z);

    @Override
    public void glRotated(double angle, double x, double y, double z) {
        glRotated_JNI(angle, x, y, z);
    }

    static public native void glRotatef_JNI(float angle, float x, float y, float z);

    @Override
    public void glRotatef(float angle, float x, float y, float z) {
        glRotatef_JNI(angle, x, y, z);
    }

    static public native void glScaled_JNI(double x, double y, double z);

    @Override
    public void glScaled(double x, double y, double z) {
        glScaled_JNI(x, y, z);
    }

    static public native void glScalef_JNI(float x, float y, float z);

    @Override
    public void glScalef(float x, float y, float z) {
        glScalef_JNI(x, y, z);
    }

    static public native void glScissor_JNI(int x, int y, int w, int h);

    @Override
    public void glScissor(int x, int y, int w, int h) {
        glScissor_JNI(x, y, w, h);
    }

    static public native void glSelectBuffer_JNI(int size, Buffer buffer);

    /**
     * The buffer may be null and is passed on as is. Under the GL standard the selection buffer is
     * filled later, when glRenderMode leaves selection mode, so a Buffer given here must stay
     * alive until then.
     */
    @Override
    public void glSelectBuffer(int size, @Nullable Buffer buffer) {
        glSelectBuffer_JNI(size, buffer);
    }

    static public native void glShadeModel_JNI(int mode);

    @Override
    public void glShadeModel(int mode) {
        glShadeModel_JNI(mode);
    }

    static public native void glStencilFunc_JNI(int func, int ref, int mask);

    @Override
    public void glStencilFunc(int func, int ref, int mask) {
        glStencilFunc_JNI(func, ref, mask);
    }

    /**
     * A mask of -1 sets every bit, which enables writes to all stencil bits.
     */
    static public native void glStencilMask_JNI(int mask);

    @Override
    public void glStencilMask(int mask) {
        glStencilMask_JNI(mask);
    }

    static public native void glStencilOp_JNI(int fail, int zfail, int zpass);

    @Override
    public void glStencilOp(int fail, int zfail, int zpass) {
        glStencilOp_JNI(fail, zfail, zpass);
    }

    static public native void glTexCoord1d_JNI(double s);

    @Override
    public void glTexCoord1d(double s) {
        glTexCoord1d_JNI(s);
    }

    static public native void glTexCoord1f_JNI(float s);

    @Override
    public void glTexCoord1f(float s) {
        glTexCoord1f_JNI(s);
    }

    static public native void glTexCoord1i_JNI(int s);

    @Override
    public void glTexCoord1i(int s) {
        glTexCoord1i_JNI(s);
    }

    static public native void glTexCoord1s_JNI(short s);

    @Override
    public void glTexCoord1s(short s) {
        glTexCoord1s_JNI(s);
    }

    static public native void glTexCoord2dv_JNI(double v[]);

    @Override
    public void glTexCoord2dv(double v[]) {
        glTexCoord2dv_JNI(v);
    }

    static public native void glTexCoord2fv_JNI(float v[]);

    @Override
    public void glTexCoord2fv(float v[]) {
        glTexCoord2fv_JNI(v);
    }

    static public native void glTexCoord2iv_JNI(int v[]);

    @Override
    public void glTexCoord2iv(int v[]) {
        glTexCoord2iv_JNI(v);
    }

    static public native void glTexCoord2sv_JNI(short v[]);

    @Override
    public void glTexCoord2sv(short v[]) {
        glTexCoord2sv_JNI(v);
    }

    static public native void glTexCoord3dv_JNI(double v[]);

    @Override
    public void glTexCoord3dv(double v[]) {
        glTexCoord3dv_JNI(v);
    }

    static public native void glTexCoord3fv_JNI(float v[]);

    @Override
    public void glTexCoord3fv(float v[]) {
        glTexCoord3fv_JNI(v);
    }

    static public native void glTexCoord3iv_JNI(int v[]);

    @Override
    public void glTexCoord3iv(int v[]) {
        glTexCoord3iv_JNI(v);
    }

    static public native void glTexCoord3sv_JNI(short v[]);

    @Override
    public void glTexCoord3sv(short v[]) {
        glTexCoord3sv_JNI(v);
    }

    static public native void glTexCoord4dv_JNI(double v[]);

    @Override
    public void glTexCoord4dv(double v[]) {
        glTexCoord4dv_JNI(v);
    }

    static public native void glTexCoord4fv_JNI(float v[]);

    @Override
    public void glTexCoord4fv(float v[]) {
        glTexCoord4fv_JNI(v);
    }

    static public native void glTexCoord4iv_JNI(int v[]);

    @Override
    public void glTexCoord4iv(int v[]) {
        glTexCoord4iv_JNI(v);
    }

    static public native void glTexCoord4sv_JNI(short v[]);

    @Override
    public void glTexCoord4sv(short v[]) {
        glTexCoord4sv_JNI(v);
    }

    static public native void glTexCoordPointer_JNI(int size, int type, int stride, Buffer pointer, int offset);

}
