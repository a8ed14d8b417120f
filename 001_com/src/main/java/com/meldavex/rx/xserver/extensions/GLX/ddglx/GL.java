package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.nio.Buffer;

import org.jetbrains.annotations.Nullable;

/**
 * OpenGL-style entry points: each one forwards its arguments to a static
 * native JNI twin.
 */
public class GL implements IGLRender
{
  
  /**
   * Each native method is static, so the instance methods here keep no state and any GL object
   * forwards identically. Calling a _JNI method before a native library defining it has been
   * loaded throws UnsatisfiedLinkError on that first call.
   */
  public static native void glAccum_JNI( int op, float value);
  public void glAccum( int op, float value) { glAccum_JNI( op,  value); }


  public static native void glAlphaFunc_JNI( int func, float ref);
  public void glAlphaFunc( int func, float ref) { glAlphaFunc_JNI( func,  ref); }


  /**
   * n is forwarded unchecked against the array lengths. textures must hold at least n names and
   * residences at least n slots, one flag per texture.
   */
  public static native boolean glAreTexturesResident_JNI( int n, int[] textures, byte[] residences);
  public boolean glAreTexturesResident( int n, int[] textures, byte[] residences) { return glAreTexturesResident_JNI( n, textures, residences); }



  public static native void glArrayElement_JNI( int i);
  public void glArrayElement( int i) { glArrayElement_JNI( i); }


  /**
   * Every glBegin must be closed by glEnd. Under GL rules, most other commands issued in between,
   * glGetError included, raise GL_INVALID_OPERATION instead of running.
   */
  public static native void glBegin_JNI( int mode);
  public void glBegin( int mode) { glBegin_JNI( mode); }


  public static native void glBindTexture_JNI( int target, int texture);
  public void glBindTexture( int target, int texture) { glBindTexture_JNI( target,  texture); }


  /**
   * The bitmap length is not checked here. Under GL unpack rules, each of the h rows covers at
   * least w bits, so an 8 by 8 bitmap needs 8 bytes.
   */
  public static native void glBitmap_JNI( int w, int h,
                                          float xorg, float yorg,
                                          float xmove, float ymove,
                                          byte[] bitmap);
  public void glBitmap( int w, int h,
                        float xorg, float yorg,
                        float xmove, float ymove,
                        byte[] bitmap) {
    glBitmap_JNI( w, h, xorg, yorg, xmove, ymove, bitmap);
  }


  public static native void glBlendFunc_JNI( int sfactor, int dfactor);
  public void glBlendFunc( int sfactor, int dfactor) { glBlendFunc_JNI( sfactor,  dfactor); }


  public static native void glCallList_JNI( int list);
  public void glCallList( int list) { glCallList_JNI( list); }


  /**
   * lists is typed Object so one signature serves every element type named by type. Nothing in
   * Java checks that the runtime kind of lists matches type.
   */
  public static native void glCallLists_JNI( int n, int type, Object lists);
  public void glCallLists( int n, int type, Object lists) { glCallLists_JNI( n, type, lists); }


  public static native void glClear_JNI( int mask);
  public void glClear( int mask) { glClear_JNI( mask); }


  public static native void glClearAccum_JNI( float red, float green, float blue, float alpha);
  public void glClearAccum( float red, float green, float blue, float alpha) {
     glClearAccum_JNI( red,  green,  blue,  alpha);
  }


  public static native void glClearColor_JNI( float red, float green, float blue, float alpha);
  public void glClearColor( float red, float green, float blue, float alpha) {
    glClearColor_JNI( red, green, blue, alpha);
  }


  public static native void glClearDepth_JNI( double d);
  public void glClearDepth( double d) { glClearDepth_JNI( d); }


  public static native void glClearIndex_JNI( float c);
  public void glClearIndex( float c) { glClearIndex_JNI( c); }


  public static native void glClearStencil_JNI( int s);
  public void glClearStencil( int s) { glClearStencil_JNI( s); }


  /**
   * equation holds the four plane coefficients, so the array needs at least 4 entries.
   */
  public static native void glClipPlane_JNI( int plane, double[] equation);
  public void glClipPlane( int plane, double[] equation) { glClipPlane_JNI( plane,  equation); }


  /**
   * The 3-component variants read at least 3 entries and the 4-component variants read 4. Java has
   * no unsigned types, so the ub, us and ui variants take signed arrays. A full 255 component is
   * written as (byte) 0xFF, which Java reads as -1.
   */
  public static native void glColor3bv_JNI( byte[] v);
  public void glColor3bv( byte[] v) { glColor3bv_JNI( v); }


  public static native void glColor3dv_JNI( double[] v);
  public void glColor3dv( double[] v) { glColor3dv_JNI( v); }


  public static native void glColor3fv_JNI( float[] v);
  public void glColor3fv( float[] v) { glColor3fv_JNI( v); }


  public static native void glColor3iv_JNI( int[] v);
  public void glColor3iv( int[] v) { glColor3iv_JNI( v); }


  public static native void glColor3sv_JNI( short[] v);
  public void glColor3sv( short[] v) { glColor3sv_JNI( v); }


  public static native void glColor3ubv_JNI( byte[] v);
  public void glColor3ubv( byte[] v) { glColor3ubv_JNI( v); }


  public static native void glColor3uiv_JNI( int[] v);
  public void glColor3uiv( int[] v) { glColor3uiv_JNI( v); }


  public static native void glColor3usv_JNI( short[] v);
  public void glColor3usv( short[] v) { glColor3usv_JNI( v); }


  public static native void glColor4bv_JNI( byte[] v);
  public void glColor4bv( byte[] v) { glColor4bv_JNI( v); }


  public static native void glColor4dv_JNI( double[] v);
  public void glColor4dv( double[] v) { glColor4dv_JNI( v); }


  public static native void glColor4fv_JNI( float[] v);
  public void glColor4fv( float[] v) { glColor4fv_JNI( v); }


  public static native void glColor4iv_JNI( int[] v);
  public void glColor4iv( int[] v) { glColor4iv_JNI( v); }


  public static native void glColor4sv_JNI( short[] v);
  public void glColor4sv( short[] v) { glColor4sv_JNI( v); }


  public static native void glColor4ubv_JNI( byte[] v);
  public void glColor4ubv( byte[] v) { glColor4ubv_JNI( v); }


  public static native void glColor4uiv_JNI( int[] v);
  public void glColor4uiv( int[] v) { glColor4uiv_JNI( v); }


  public static native void glColor4usv_JNI( short[] v);
  public void glColor4usv( short[] v) { glColor4usv_JNI( v); }


  public static native void glColorMask_JNI( boolean red, boolean green, boolean blue, boolean alpha);
  public void glColorMask( boolean red, boolean green, boolean blue, boolean alpha) {
     glColorMask_JNI( red, green, blue, alpha);
  }


  public static native void glColorMaterial_JNI( int face, int mode);
  public void glColorMaterial( int face, int mode) { glColorMaterial_JNI( face,  mode); }


  /**
   * Under GL, an array pointer is read when glArrayElement, glDrawArrays or glDrawElements runs,
   * not during this call. The buffer must still hold the data at that time. offset is forwarded
   * unchanged beside the buffer.
   */
  public static native void glColorPointer_JNI( int size, int type, int stride, Buffer pointer, int offset);
  public void glColorPointer( int size, int type, int stride, Buffer pointer, int offset) {
    glColorPointer_JNI( size, type, stride, pointer, offset);
  }


  public static native void glCopyPixels_JNI( int x, int y, int w, int h, int type);
  public void glCopyPixels( int x, int y, int w, int h, int type) {
    glCopyPixels_JNI( x, y, w, h, type);
  }


  public static native void glCopyTexImage1D_JNI( int target, int level,
                                                  int internalFormat,
                                                  int x, int y, int w,
                                                  int border);
  public void glCopyTexImage1D( int target, int level,
                                int internalFormat,
                                int x, int y, int w,
                                int border) {
    glCopyTexImage1D_JNI( target, level, internalFormat, x, y, w, border);
  }



  public static native void glCopyTexImage2D_JNI( int target, int level,
                                                  int internalFormat,
                                                  int x, int y, int w, int h,
                                                  int border);
  public void glCopyTexImage2D( int target, int level,
                                int internalFormat,
                                int x, int y, int w, int h,
                                int border) {
    glCopyTexImage2D_JNI( target, level, internalFormat, x, y, w, h, border);
  }



  public static native void glCopyTexSubImage1D_JNI( int target, int level,
                                                     int xoff, int x, int y, int w);
  public void glCopyTexSubImage1D( int target, int level,
                                   int xoff, int x, int y, int w) {
    glCopyTexSubImage1D_JNI( target, level, xoff, x, y, w);
  }


  public static native void glCopyTexSubImage2D_JNI( int target, int level,
                                                     int xoff, int yoff,
                                                     int x, int y, int w, int h);
  public void glCopyTexSubImage2D( int target, int level,
                                   int xoff, int yoff,
                                   int x, int y, int w, int h) {
    glCopyTexSubImage2D_JNI( target, level, xoff, yoff, x, y, w, h);
  }


  public static native void glCullFace_JNI( int mode);
  public void glCullFace( int mode) { glCullFace_JNI( mode); }


  /**
   * Deletes the range consecutive lists starting at list. (5, 3) deletes lists 5, 6 and 7.
   */
  public static native void glDeleteLists_JNI( int list, int range);
  public void glDeleteLists( int list, int range) { glDeleteLists_JNI( list,  range); }


  /**
   * textures must hold at least n names. GL ignores zero and names that are not in use.
   */
  public static native void glDeleteTextures_JNI( int n, int[] textures);
  public void glDeleteTextures( int n, int[] textures) { glDeleteTextures_JNI( n,  textures); }


  public static native void glDepthFunc_JNI( int func);
  public void glDepthFunc( int func) { glDepthFunc_JNI( func); }


  public static native void glDepthMask_JNI( boolean flag);
  public void glDepthMask( boolean flag) { glDepthMask_JNI( flag); }


  /**
   * GL clamps both values to [0, 1], so 2.0 takes effect as 1.0.
   */
  public static native void glDepthRange_JNI( double zNear, double zFar);
  public void glDepthRange( double zNear, double zFar) { glDepthRange_JNI( zNear,  zFar); }


  public static native void glDisable_JNI( int cap);
  public void glDisable( int cap) { glDisable_JNI( cap); }


  public static native void glDisableClientState_JNI( int array);
  public void glDisableClientState( int array) { glDisableClientState_JNI( array); }


  public static native void glDrawArrays_JNI( int mode, int first, int count);
  public void glDrawArrays( int mode, int first, int count) {
    glDrawArrays_JNI( mode,  first,  count);
  }


  public static native void glDrawBuffer_JNI( int mode);
  public void glDrawBuffer( int mode) { glDrawBuffer_JNI( mode); }


  /**
   * indices is read as count elements of type. With count 6 and GL_UNSIGNED_SHORT, that is 12
   * bytes. Nothing here checks that indices is long enough.
   */
  public static native void glDrawElements_JNI( int mode, int count, int type, byte[] indices);
  public void glDrawElements( int mode, int count, int type, byte[] indices) {
    glDrawElements_JNI( mode,  count,  type,  indices);
  }


  /**
   * pixels is typed Object and the Java side does not relate its size to w, h, format and type. A
   * 10 by 10 GL_RGBA GL_UNSIGNED_BYTE image needs 400 bytes.
   */
  public static native void glDrawPixels_JNI( int w, int h, int format, int type, Object pixels);
  public void glDrawPixels( int w, int h, int format, int type, Object pixels) {
    glDrawPixels_JNI( w, h, format, type, pixels);
  }


  public static native void glEdgeFlag_JNI( boolean flag);
  public void glEdgeFlag( boolean flag) { glEdgeFlag_JNI( flag); }


  /**
   * Like glColorPointer, the edge-flag array is dereferenced at draw time, not during this call.
   */
  public static native void glEdgeFlagPointer_JNI( int stride, Buffer pointer, int offset);
  public void glEdgeFlagPointer( int stride, Buffer pointer, int offset) {
    glEdgeFlagPointer_JNI( stride, pointer, offset);
  }


  /**
   * Only the first element of flag is used.
   */
  public static native void glEdgeFlagv_JNI( boolean[] flag);
  public void glEdgeFlagv( boolean[] flag) { glEdgeFlagv_JNI( flag); }



  public static native void glEnable_JNI( int cap);
  public void glEnable( int cap) { glEnable_JNI( cap); }


  public static native void glEnableClientState_JNI( int array);
  public void glEnableClientState( int array) { glEnableClientState_JNI( array); }


  public static native void glEnd_JNI();
  public void glEnd() { glEnd_JNI(); }


  public static native void glEndList_JNI();
  public void glEndList() { glEndList_JNI(); }


  public static native void glEvalCoord1d_JNI( double u);
  public void glEvalCoord1d( double u) { glEvalCoord1d_JNI( u); }


  public static native void glEvalCoord1f_JNI( float u);
  public void glEvalCoord1f( float u) { glEvalCoord1f_JNI( u); }


  public static native void glEvalCoord2d_JNI( double u, double v);
  public void glEvalCoord2d( double u, double v) { glEvalCoord2d_JNI( u,  v); }


  public static native void glEvalCoord2f_JNI( float u, float v);
  public void glEvalCoord2f( float u, float v) { glEvalCoord2f_JNI( u,  v); }


  public static native void glEvalMesh1_JNI( int mode, int i1, int i2);
  public void glEvalMesh1( int mode, int i1, int i2) { glEvalMesh1_JNI( mode,  i1,  i2); }


  public static native void glEvalMesh2_JNI( int mode, int i1, int i2, int j1, int j2);
  public void glEvalMesh2( int mode, int i1, int i2, int j1, int j2) {
     glEvalMesh2_JNI( mode, i1, i2, j1, j2);
  }


  public static native void glEvalPoint1_JNI( int i);
  public void glEvalPoint1( int i) { glEvalPoint1_JNI( i); }


  public static native void glEvalPoint2_JNI( int i, int j);
  public void glEvalPoint2( int i, int j) { glEvalPoint2_JNI( i,  j); }

  
  /**
   * buffer may be null, and it is passed on as is. Under GL, the buffer is filled only while the
   * render mode is GL_FEEDBACK, so it must stay valid until glRenderMode leaves that mode.
   */
  public static native void glFeedbackBuffer_JNI( int size, int type, Buffer buffer);
  public void glFeedbackBuffer( int size, int type, @Nullable Buffer buffer) {
     glFeedbackBuffer_JNI( size, type, buffer);
  }

  public static native void glFinish_JNI();
  public void glFinish() { glFinish_JNI(); }


  public static native void glFlush_JNI();
  public void glFlush() { glFlush_JNI(); }


  public static native void glFogf_JNI( int pname, float param);
  public void glFogf( int pname, float param) { glFogf_JNI( pname,  param); }


  public static native void glFogfv_JNI( int pname, float[] params);
  public void glFogfv( int pname, float[] params) { glFogfv_JNI( pname,  params); }

  
  public static native void glFogi_JNI( int pname, int param);
  public void glFogi( int pname, int param) { glFogi_JNI( pname,  param); }


  public static native void glFogiv_JNI( int pname, int[] params);
  public void glFogiv( int pname, int[] params) { glFogiv_JNI( pname,  params); }


  public static native void glFrontFace_JNI( int mode);
  public void glFrontFace( int mode) { glFrontFace_JNI( mode); }


  /**
   * Under GL, zNear and zFar must both be positive. Zero, a negative value, or left == right
   * raises GL_INVALID_VALUE.
   */
  public static native void glFrustum_JNI( double left, double right,
                                           double bottom, double top,
                                           double zNear, double zFar);
  public void glFrustum( double left, double right,
                         double bottom, double top,
                         double zNear, double zFar) {
    glFrustum_JNI( left, right, bottom, top, zNear, zFar);
  }


  /**
   * Returns the first of range consecutive list names. If the result is 5 with range 3, lists 5, 6
   * and 7 are reserved. GL returns 0 when range is 0 or no block of that size is free.
   */
  public static native int glGenLists_JNI( int range);
  public int glGenLists( int range) { return glGenLists_JNI( range); }


  /**
   * Writes n new names into textures, which must have room for at least n.
   */
  public static native void glGenTextures_JNI( int n, int[] textures);
  public void glGenTextures( int n, int[] textures) { glGenTextures_JNI( n,  textures); }


  /**
   * params is byte[] because a GLboolean is one byte. Each entry holds 0 for false and a nonzero
   * value for true.
   */
  public static native void glGetBooleanv_JNI( int pname, byte[] params);
  public void glGetBooleanv( int pname, byte[] params) { glGetBooleanv_JNI( pname,  params); }


  public static native void glGetClipPlane_JNI( int plane, double[] equation);
  public void glGetClipPlane( int plane, double[] equation) { glGetClipPlane_JNI( plane,  equation); }


  public static native void glGetDoublev_JNI( int pname, double[] params);
  public void glGetDoublev( int pname, double[] params) { glGetDoublev_JNI( pname,  params); }


  /**
   * GL can hold several error flags at once and returns one per call. Loop until GL_NO_ERROR (0)
   * to clear them all.
   */
  public static native int glGetError_JNI();
  public int glGetError() { return glGetError_JNI(); }


  /**
   * The query getters write as many values as pname defines, and none of them check the array
   * length. GL_MODELVIEW_MATRIX needs 16 floats, while GL_VIEWPORT through glGetIntegerv needs 4
   * ints.
   */
  public static native void glGetFloatv_JNI( int pname, float[] params);
  public void glGetFloatv( int pname, float[] params)
  {
    glGetFloatv_JNI(pname, params);
  }

  public static native void glGetIntegerv_JNI( int pname, int[] params);
  public void glGetIntegerv( int pname, int[] params) { glGetIntegerv_JNI( pname, params); }


  public static native void glGetLightfv_JNI( int light, int pname, float[] params);
  public void glGetLightfv( int light, int pname, float[] params) {
    glGetLightfv_JNI( light,  pname,  params);
  }


  public static native void glGetLightiv_JNI( int light, int pname, int[] params);
  public void glGetLightiv( int light, int pname, int[] params) {
    glGetLightiv_JNI( light, pname, params);
  }


  public static native void glGetMapdv_JNI( int target, int query, double[] v);
  public void glGetMapdv( int target, int query, double[] v) { glGetMapdv_JNI( target,  query,  v); }


  public static native void glGetMapfv_JNI( int target, int query, float[] v);
  public void glGetMapfv( int target, int query, float[] v) { glGetMapfv_JNI( target,  query,  v); }


  public static native void glGetMapiv_JNI( int target, int query, int[] v);
  public void glGetMapiv( int target, int query, int[] v) { glGetMapiv_JNI( target,  query,  v); }


  public static native void glGetMaterialfv_JNI( int face, int pname, float[] params);
  public void glGetMaterialfv( int face, int pname, float[] params) {
    glGetMaterialfv_JNI( face,  pname,  params);
  }


  public static native void glGetMaterialiv_JNI( int face, int pname, int[] params);
  public void glGetMaterialiv( int face, int pname, int[] params) {
     glGetMaterialiv_JNI( face, pname, params);
  }


  public static native void glGetPixelMapfv_JNI( int map, float[] values);
  public void glGetPixelMapfv( int map, float[] values) { glGetPixelMapfv_JNI( map, values); }


  public static native void glGetPixelMapuiv_JNI( int map, int[] values);
  public void glGetPixelMapuiv( int map, int[] values) { glGetPixelMapuiv_JNI( map,  values); }


  public static native void glGetPixelMapusv_JNI( int map, short[] values);
  public void glGetPixelMapusv( int map, short[] values) { glGetPixelMapusv_JNI( map,  values); }


  /**
   * The stipple is a 32 by 32 bit mask, so mask needs 128 bytes.
   */
  public static native void glGetPolygonStipple_JNI( byte[] mask);
  public void glGetPolygonStipple( byte[] mask) { glGetPolygonStipple_JNI( mask); }


  /**
   * Returns raw bytes. Any conversion to a String is left to the caller.
   */
  public static native byte[] glGetString_JNI( int name);
  public byte[] glGetString( int name)
  {
    return glGetString_JNI( name);
  }

    public static native void glGetTexEnvfv_JNI( int target, int pname, float[] params);
  public void glGetTexEnvfv( int target, int pname, float[] params) {
    glGetTexEnvfv_JNI( target,  pname,  params);
  }


  public static native void glGetTexEnviv_JNI( int target, int pname, int[] params);
  public void glGetTexEnviv( int target, int pname, int[] params) { glGetTexEnviv_JNI( target,  pname,  params); }


  public static native void glGetTexGendv_JNI( int coord, int pname, double[] params);
  public void glGetTexGendv( int coord, int pname, double[] params) {
    glGetTexGendv_JNI( coord, pname, params);
  }


  public static native void glGetTexGenfv_JNI( int coord, int pname, float[] params);
  public void glGetTexGenfv( int coord, int pname, float[] params) {
    glGetTexGenfv_JNI( coord,  pname,  params);
  }


  public static native void glGetTexGeniv_JNI( int coord, int pname, int[] params);
  public void glGetTexGeniv( int coord, int pname, int[] params) { glGetTexGeniv_JNI( coord,  pname,  params); }


  /**
   * pixels must hold the whole image of that level. A 64 by 64 level read as GL_RGBA
   * GL_UNSIGNED_BYTE fills 16384 bytes.
   */
  public static native void glGetTexImage_JNI( int target, int level, int format,
                                               int type, byte[] pixels);
  public void glGetTexImage( int target, int level, int format,
                             int type, byte[] pixels) {
     glGetTexImage_JNI( target, level, format, type, pixels);
  }


  public static native void glGetTexLevelParameterfv_JNI( int target, int level,
                                                          int pname, float[] params);
  public void glGetTexLevelParameterfv( int target, int level,
                                        int pname, float[] params) {
    glGetTexLevelParameterfv_JNI( target, level, pname, params);
  }


  public static native void glGetTexLevelParameteriv_JNI( int target, int level,
                                                          int pname, int[] params);
  public void glGetTexLevelParameteriv( int target, int level,
                                        int pname, int[] params) {
    glGetTexLevelParameteriv_JNI( target, level, pname, params);
  }


  public static native void glGetTexParameterfv_JNI( int target, int pname, float[] params);
  public void glGetTexParameterfv( int target, int pname, float[] params) {
     glGetTexParameterfv_JNI( target, pname, params);
  }


  public static native void glGetTexParameteriv_JNI( int target, int pname, int[] params);
  public void glGetTexParameteriv( int target, int pname, int[] params) {
     glGetTexParameteriv_JNI( target, pname, params);
  }


  public static native void glHint_JNI( int target, int mode);
  public void glHint( int target, int mode) { glHint_JNI( target,  mode); }


  public static native void glIndexMask_JNI( int mask);
  public void glIndexMask( int mask) { glIndexMask_JNI( mask); }


  public static native void glIndexd_JNI( double c);
  public void glIndexd( double c) { glIndexd_JNI( c); }


  public static native void glIndexf_JNI( float c);
  public void glIndexf( float c) { glIndexf_JNI( c); }


  public static native void glIndexi_JNI( int c);
  public void glIndexi( int c) { glIndexi_JNI( c); }


  public static native void glIndexs_JNI( short c);
  
}
