/*
 * Exposes a large set of OpenGL entry points, from fixed-function drawing through buffers, shaders
 * and framebuffers to several vendor extensions, as instance methods of an IGLRender
 * implementation. Nearly every public method hands its arguments unchanged to a public static
 * native twin, usually named after it with a _JNI suffix. The class has no fields, so all
 * rendering state, such as the current context, bound objects, matrices and enabled flags, sits
 * behind the native boundary and is shared by every GL instance and by any code that calls the
 * static natives directly. Primitives, Java arrays and NIO Buffers go down on each call, and
 * results come back as a return value or in arrays the caller supplies. OpenGL's own call-order
 * rules, such as pairing glBegin with glEnd or glNewList with glEndList, apply unchanged, because
 * nothing in Java tracks or checks them.
 */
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
   * Static and native, so the library that implements it has to be loaded before the first call.
   * No static initializer in this class loads one, and a missing binding shows up as an
   * UnsatisfiedLinkError at the first call rather than when the class loads.
   */
  public static native void glAccum_JNI( int op, float value);
  /**
   * The op enum and value pass through unvalidated, so choosing a legal accumulation operation is
   * the caller's job. OpenGL reports a bad op through glGetError, not through a Java exception.
   */
  public void glAccum( int op, float value) { glAccum_JNI( op,  value); }


  /**
   * OpenGL clamps ref into 0..1 when it stores it, so a ref of 1.5 behaves like 1.0. The Java side
   * forwards 1.5 as is.
   */
  public static native void glAlphaFunc_JNI( int func, float ref);
  public void glAlphaFunc( int func, float ref) { glAlphaFunc_JNI( func,  ref); }


  /**
   * Returns the combined answer and also takes a byte array for per-texture residency flags. n is
   * not compared with either array's length here, so textures and residences each need at least n
   * entries.
   */
  public static native boolean glAreTexturesResident_JNI( int n, int[] textures, byte[] residences);
  public boolean glAreTexturesResident( int n, int[] textures, byte[] residences) { return glAreTexturesResident_JNI( n, textures, residences); }



  /**
   * Index i selects one element from each client array registered earlier through the pointer
   * calls further down, such as glVertexPointer and glColorPointer. Those arrays must be set and
   * enabled first.
   */
  public static native void glArrayElement_JNI( int i);
  public void glArrayElement( int i) { glArrayElement_JNI( i); }


  /**
   * Opens a primitive batch inside the native context. Java records nothing about it, so a
   * matching glEnd is required, and a nested glBegin is not detected here.
   */
  public static native void glBegin_JNI( int mode);
  public void glBegin( int mode) { glBegin_JNI( mode); }


  /**
   * Texture names are plain ints, usually ones that glGenTextures wrote into an array earlier.
   * Binding 0 selects the default texture object of the target in OpenGL.
   */
  public static native void glBindTexture_JNI( int target, int texture);
  public void glBindTexture( int target, int texture) { glBindTexture_JNI( target,  texture); }


  /**
   * The bitmap arrives as packed one-bit rows. A 16-pixel-wide bitmap needs 2 bytes per row, and
   * under the default unpack alignment of 4 each row starts on a 4-byte boundary. The array length
   * is not checked against w and h in Java.
   */
  public static native void glBitmap_JNI( int w, int h,
                                          float xorg, float yorg,
                                          float xmove, float ymove,
                                          byte[] bitmap);
  /**
   * xorg and yorg place the bitmap origin relative to the current raster position, and xmove and
   * ymove then advance that position. Successive calls can therefore lay glyphs out one after
   * another.
   */
  public void glBitmap( int w, int h,
                        float xorg, float yorg,
                        float xmove, float ymove,
                        byte[] bitmap) {
    glBitmap_JNI( w, h, xorg, yorg, xmove, ymove, bitmap);
  }


  /**
   * Both factors are OpenGL enums passed through unchanged. They only matter while blending is
   * enabled through glEnable.
   */
  public static native void glBlendFunc_JNI( int sfactor, int dfactor);
  public void glBlendFunc( int sfactor, int dfactor) { glBlendFunc_JNI( sfactor,  dfactor); }


  /**
   * Executes a display list recorded earlier between glNewList and glEndList. OpenGL ignores a
   * name with no list behind it.
   */
  public static native void glCallList_JNI( int list);
  public void glCallList( int list) { glCallList_JNI( list); }


  /**
   * lists is typed Object, so any array type that matches type can be passed, and Java performs no
   * type check. For n = 3 with an unsigned byte type, three one-byte names are read, and
   * glListBase adds its offset to each.
   */
  public static native void glCallLists_JNI( int n, int type, Object lists);
  public void glCallLists( int n, int type, Object lists) { glCallLists_JNI( n, type, lists); }


  /**
   * mask is a bitwise OR of buffer bits, so one call can clear color and depth together. The
   * values used come from the glClear* setters that follow.
   */
  public static native void glClear_JNI( int mask);
  public void glClear( int mask) { glClear_JNI( mask); }


  /**
   * Sets only the value that a later glClear with the accumulation bit writes. Nothing is cleared
   * by this call.
   */
  public static native void glClearAccum_JNI( float red, float green, float blue, float alpha);
  public void glClearAccum( float red, float green, float blue, float alpha) {
     glClearAccum_JNI( red,  green,  blue,  alpha);
  }


  /**
   * Stores the color that glClear writes into the color buffer. Nothing changes on screen until
   * glClear runs with the color bit set.
   */
  public static native void glClearColor_JNI( float red, float green, float blue, float alpha);
  public void glClearColor( float red, float green, float blue, float alpha) {
    glClearColor_JNI( red, green, blue, alpha);
  }


  /**
   * The depth clear value is clamped by OpenGL to 0..1, and 1.0 is the default, which clears to
   * the far plane.
   */
  public static native void glClearDepth_JNI( double d);
  public void glClearDepth( double d) { glClearDepth_JNI( d); }


  /**
   * Index value used by glClear in color-index mode only.
   */
  public static native void glClearIndex_JNI( float c);
  public void glClearIndex( float c) { glClearIndex_JNI( c); }


  /**
   * Stencil clear value. OpenGL masks it to the number of stencil bits present.
   */
  public static native void glClearStencil_JNI( int s);
  public void glClearStencil( int s) { glClearStencil_JNI( s); }


  /**
   * equation holds four doubles a, b, c and d. OpenGL transforms the plane by the inverse of the
   * modelview matrix current at call time, so the order of this call relative to matrix changes
   * decides where the plane ends up.
   */
  public static native void glClipPlane_JNI( int plane, double[] equation);
  public void glClipPlane( int plane, double[] equation) { glClipPlane_JNI( plane,  equation); }


  /**
   * Signed byte components are mapped linearly, so the largest byte, 127, gives full intensity
   * 1.0. The array needs three entries.
   */
  public static native void glColor3bv_JNI( byte[] v);
  public void glColor3bv( byte[] v) { glColor3bv_JNI( v); }


  /**
   * Double components are taken at face value and clamped later in the pipeline. The array needs
   * three entries.
   */
  public static native void glColor3dv_JNI( double[] v);
  public void glColor3dv( double[] v) { glColor3dv_JNI( v); }


  /**
   * The float form is the usual one for colors already in 0..1, for example {1f, 0.5f, 0f} for
   * orange. Three entries are read.
   */
  public static native void glColor3fv_JNI( float[] v);
  public void glColor3fv( float[] v) { glColor3fv_JNI( v); }


  public static native void glColor3iv_JNI( int[] v);
  public void glColor3iv( int[] v) { glColor3iv_JNI( v); }


  public static native void glColor3sv_JNI( short[] v);
  public void glColor3sv( short[] v) { glColor3sv_JNI( v); }


  /**
   * Java bytes are signed, but this form treats them as unsigned. (byte)0xFF, which Java shows as
   * -1, stands for 255 and full intensity.
   */
  public static native void glColor3ubv_JNI( byte[] v);
  public void glColor3ubv( byte[] v) { glColor3ubv_JNI( v); }


  /**
   * A Java int carries the unsigned value bit for bit. -1 therefore represents the maximum,
   * 4294967295, which is full intensity.
   */
  public static native void glColor3uiv_JNI( int[] v);
  public void glColor3uiv( int[] v) { glColor3uiv_JNI( v); }


  /**
   * A Java short carries the unsigned 16-bit value, so (short)-1 means 65535 and full intensity.
   */
  public static native void glColor3usv_JNI( short[] v);
  public void glColor3usv( short[] v) { glColor3usv_JNI( v); }


  /**
   * Same mapping as the three-component signed form plus alpha, so the array needs four entries.
   */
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


  /**
   * Unsigned bytes with alpha. {(byte)255, 0, 0, (byte)128} is opaque-ish red at about half alpha,
   * and Java writes 255 and 128 as negative bytes.
   */
  public static native void glColor4ubv_JNI( byte[] v);
  public void glColor4ubv( byte[] v) { glColor4ubv_JNI( v); }


  public static native void glColor4uiv_JNI( int[] v);
  public void glColor4uiv( int[] v) { glColor4uiv_JNI( v); }


  public static native void glColor4usv_JNI( short[] v);
  public void glColor4usv( short[] v) { glColor4usv_JNI( v); }


  /**
   * Each flag enables or disables writes to one channel. All four false makes draws leave the
   * color buffer untouched while depth and stencil still update.
   */
  public static native void glColorMask_JNI( boolean red, boolean green, boolean blue, boolean alpha);
  public void glColorMask( boolean red, boolean green, boolean blue, boolean alpha) {
     glColorMask_JNI( red, green, blue, alpha);
  }


  /**
   * Once color material is enabled, later glColor* calls overwrite the chosen face and material
   * parameter. This links the glColor family above to lighting.
   */
  public static native void glColorMaterial_JNI( int face, int mode);
  public void glColorMaterial( int face, int mode) { glColorMaterial_JNI( face,  mode); }


  /**
   * size is components per entry and stride is the byte distance between entries, where 0 means
   * tightly packed. With 4 float components, stride 0 and stride 16 describe the same layout. The
   * Buffer and a separate offset are forwarded together.
   */
  public static native void glColorPointer_JNI( int size, int type, int stride, Buffer pointer, int offset);
  public void glColorPointer( int size, int type, int stride, Buffer pointer, int offset) {
    glColorPointer_JNI( size, type, stride, pointer, offset);
  }


  /**
   * Copies a w-by-h block from the read buffer to the current raster position. type chooses color,
   * depth or stencil data.
   */
  public static native void glCopyPixels_JNI( int x, int y, int w, int h, int type);
  public void glCopyPixels( int x, int y, int w, int h, int type) {
    glCopyPixels_JNI( x, y, w, h, type);
  }


  /**
   * Defines a texture level from a framebuffer row of w pixels starting at x, y. border must be 0
   * or 1 under OpenGL rules.
   */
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



  /**
   * Reads a w-by-h region at x, y of the current read buffer into texture level level. This
   * replaces that level's storage, unlike the sub-image forms below.
   */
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



  /**
   * Copies into an existing 1D level at xoff. That level must already be defined, for example
   * through glCopyTexImage1D.
   */
  public static native void glCopyTexSubImage1D_JNI( int target, int level,
                                                     int xoff, int x, int y, int w);
  public void glCopyTexSubImage1D( int target, int level,
                                   int xoff, int x, int y, int w) {
    glCopyTexSubImage1D_JNI( target, level, xoff, x, y, w);
  }


  /**
   * xoff and yoff place the copied w-by-h block inside an already defined 2D level. Copying past
   * its edge is an OpenGL error, not a Java exception.
   */
  public static native void glCopyTexSubImage2D_JNI( int target, int level,
                                                     int xoff, int yoff,
                                                     int x, int y, int w, int h);
  public void glCopyTexSubImage2D( int target, int level,
                                   int xoff, int yoff,
                                   int x, int y, int w, int h) {
    glCopyTexSubImage2D_JNI( target, level, xoff, yoff, x, y, w, h);
  }


  /**
   * Chooses front, back or both faces to discard. The choice only takes effect while culling is
   * enabled.
   */
  public static native void glCullFace_JNI( int mode);
  public void glCullFace( int mode) { glCullFace_JNI( mode); }


  /**
   * Deletes range consecutive list names starting at list, so (10, 3) removes lists 10, 11 and 12.
   */
  public static native void glDeleteLists_JNI( int list, int range);
  public void glDeleteLists( int list, int range) { glDeleteLists_JNI( list,  range); }


  /**
   * Reads n names from textures without a Java-side length check, so n must not exceed
   * textures.length.
   */
  public static native void glDeleteTextures_JNI( int n, int[] textures);
  public void glDeleteTextures( int n, int[] textures) { glDeleteTextures_JNI( n,  textures); }


  /**
   * Comparison used by the depth test. It only matters while the depth test is enabled.
   */
  public static native void glDepthFunc_JNI( int func);
  public void glDepthFunc( int func) { glDepthFunc_JNI( func); }


  /**
   * false stops depth writes while still testing, which is the usual setup for drawing transparent
   * geometry after opaque geometry.
   */
  public static native void glDepthMask_JNI( boolean flag);
  public void glDepthMask( boolean flag) { glDepthMask_JNI( flag); }


  /**
   * Maps normalized depth onto zNear..zFar within 0..1. (0, 1) is the OpenGL default.
   */
  public static native void glDepthRange_JNI( double zNear, double zFar);
  public void glDepthRange( double zNear, double zFar) { glDepthRange_JNI( zNear,  zFar); }


  /**
   * Counterpart of glEnable below. The state lives natively, so it persists across calls and GL
   * instances until changed.
   */
  public static native void glDisable_JNI( int cap);
  public void glDisable( int cap) { glDisable_JNI( cap); }


  /**
   * Switches off one client array kind, such as the vertex or color array. Its pointer setting is
   * kept for later re-enabling.
   */
  public static native void glDisableClientState_JNI( int array);
  public void glDisableClientState( int array) { glDisableClientState_JNI( array); }


  /**
   * Draws count vertices starting at index first from the enabled client arrays. (GL_TRIANGLES, 0,
   * 6) yields two triangles from vertices 0 to 5.
   */
  public static native void glDrawArrays_JNI( int mode, int first, int count);
  public void glDrawArrays( int mode, int first, int count) {
    glDrawArrays_JNI( mode,  first,  count);
  }


  /**
   * Selects which color buffers later drawing writes to, for example back or front.
   */
  public static native void glDrawBuffer_JNI( int mode);
  public void glDrawBuffer( int mode) { glDrawBuffer_JNI( mode); }


  /**
   * Indices come as a byte array regardless of type. With an unsigned short type and count 6 the
   * array has to hold 12 bytes, two per index.
   */
  public static native void glDrawElements_JNI( int mode, int count, int type, byte[] indices);
  public void glDrawElements( int mode, int count, int type, byte[] indices) {
    glDrawElements_JNI( mode,  count,  type,  indices);
  }


  /**
   * pixels is typed Object so different array kinds can be passed. The image is placed at the
   * current raster position and scaled by glPixelZoom.
   */
  public static native void glDrawPixels_JNI( int w, int h, int format, int type, Object pixels);
  public void glDrawPixels( int w, int h, int format, int type, Object pixels) {
    glDrawPixels_JNI( w, h, format, type, pixels);
  }


  /**
   * Sets the edge flag used for subsequent vertices inside glBegin/glEnd. It matters in line or
   * point polygon modes.
   */
  public static native void glEdgeFlag_JNI( boolean flag);
  public void glEdgeFlag( boolean flag) { glEdgeFlag_JNI( flag); }


  /**
   * Same buffer-plus-offset shape as the other pointer calls, without a size or type, since each
   * entry is a single flag.
   */
  public static native void glEdgeFlagPointer_JNI( int stride, Buffer pointer, int offset);
  public void glEdgeFlagPointer( int stride, Buffer pointer, int offset) {
    glEdgeFlagPointer_JNI( stride, pointer, offset);
  }


  /**
   * Only the first element of flag is used as the edge flag.
   */
  public static native void glEdgeFlagv_JNI( boolean[] flag);
  public void glEdgeFlagv( boolean[] flag) { glEdgeFlagv_JNI( flag); }



  /**
   * Enables one server-side capability by enum. There is no Java-side record of what is enabled,
   * so glIsEnabled further down asks the native side.
   */
  public static native void glEnable_JNI( int cap);
  public void glEnable( int cap) { glEnable_JNI( cap); }


  /**
   * Pairs with glDisableClientState. The pointer set by the matching *Pointer call is only used
   * while its array is enabled.
   */
  public static native void glEnableClientState_JNI( int array);
  public void glEnableClientState( int array) { glEnableClientState_JNI( array); }


  /**
   * Closes the batch opened by glBegin. Vertices issued in between are assembled according to the
   * mode passed to glBegin.
   */
  public static native void glEnd_JNI();
  public void glEnd() { glEnd_JNI(); }


  /**
   * Closes the display list opened by glNewList. Commands issued between the two are recorded
   * under that list name.
   */
  public static native void glEndList_JNI();
  public void glEndList() { glEndList_JNI(); }


  /**
   * Evaluates the enabled one-dimensional map at parameter u, which has to be set up earlier with
   * glMap1*.
   */
  public static native void glEvalCoord1d_JNI( double u);
  public void glEvalCoord1d( double u) { glEvalCoord1d_JNI( u); }


  public static native void glEvalCoord1f_JNI( float u);
  public void glEvalCoord1f( float u) { glEvalCoord1f_JNI( u); }


  /**
   * Two-parameter evaluation for maps set up with glMap2*.
   */
  public static native void glEvalCoord2d_JNI( double u, double v);
  public void glEvalCoord2d( double u, double v) { glEvalCoord2d_JNI( u,  v); }


  public static native void glEvalCoord2f_JNI( float u, float v);
  public void glEvalCoord2f( float u, float v) { glEvalCoord2f_JNI( u,  v); }


  /**
   * Evaluates the grid from glMapGrid1* for steps i1 through i2, so glMap1* and glMapGrid1* must
   * run first.
   */
  public static native void glEvalMesh1_JNI( int mode, int i1, int i2);
  public void glEvalMesh1( int mode, int i1, int i2) { glEvalMesh1_JNI( mode,  i1,  i2); }


  /**
   * The two-dimensional counterpart covers grid steps i1..i2 along u and j1..j2 along v of the
   * glMapGrid2* grid.
   */
  public static native void glEvalMesh2_JNI( int mode, int i1, int i2, int j1, int j2);
  public void glEvalMesh2( int mode, int i1, int i2, int j1, int j2) {
     glEvalMesh2_JNI( mode, i1, i2, j1, j2);
  }


  /**
   * Evaluates a single grid point, which matches one step of glEvalMesh1.
   */
  public static native void glEvalPoint1_JNI( int i);
  public void glEvalPoint1( int i) { glEvalPoint1_JNI( i); }


  public static native void glEvalPoint2_JNI( int i, int j);
  public void glEvalPoint2( int i, int j) { glEvalPoint2_JNI( i,  j); }

  
  /**
   * The native declaration has no nullability annotation even though the wrapper below accepts
   * null.
   */
  public static native void glFeedbackBuffer_JNI( int size, int type, Buffer buffer);
  public void glFeedbackBuffer( int size, int type, @Nullable Buffer buffer) {
     glFeedbackBuffer_JNI( size, type, buffer);
  }

  /**
   * Blocks until every earlier command has completed.
   */
  public static native void glFinish_JNI();
  public void glFinish() { glFinish_JNI(); }


  /**
   * Pushes queued commands for execution without waiting for them, unlike glFinish above.
   */
  public static native void glFlush_JNI();
  public void glFlush() { glFlush_JNI(); }


  /**
   * Scalar fog parameter such as density or start. Vector parameters like the fog color go through
   * glFogfv.
   */
  public static native void glFogf_JNI( int pname, float param);
  public void glFogf( int pname, float param) { glFogf_JNI( pname,  param); }


  /**
   * params carries array-valued fog settings. The fog color needs four floats.
   */
  public static native void glFogfv_JNI( int pname, float[] params);
  public void glFogfv( int pname, float[] params) { glFogfv_JNI( pname,  params); }

  
  /**
   * Integer scalar fog parameter, typically the fog mode enum.
   */
  public static native void glFogi_JNI( int pname, int param);
  public void glFogi( int pname, int param) { glFogi_JNI( pname,  param); }


  public static native void glFogiv_JNI( int pname, int[] params);
  public void glFogiv( int pname, int[] params) { glFogiv_JNI( pname,  params); }


  /**
   * Chooses which winding counts as front-facing. glCullFace and two-sided lighting rely on it.
   */
  public static native void glFrontFace_JNI( int mode);
  public void glFrontFace( int mode) { glFrontFace_JNI( mode); }


  /**
   * Multiplies the current matrix by a perspective matrix. OpenGL requires zNear and zFar to be
   * positive, and a tiny zNear wastes depth precision.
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
   * Returns the first of range fresh consecutive names, or 0 when none can be reserved. A call
   * with range 4 that returns 7 reserves 7, 8, 9 and 10.
   */
  public static native int glGenLists_JNI( int range);
  public int glGenLists( int range) { return glGenLists_JNI( range); }


  /**
   * Writes n new names into textures, so with n = 2 the array needs at least two slots.
   */
  public static native void glGenTextures_JNI( int n, int[] textures);
  public void glGenTextures( int n, int[] textures) { glGenTextures_JNI( n,  textures); }


  /**
   * Results come back in a byte array, one byte per boolean, rather than a boolean array. Sizing
   * it for the queried pname is the caller's job.
   */
  public static native void glGetBooleanv_JNI( int pname, byte[] params);
  public void glGetBooleanv( int pname, byte[] params) { glGetBooleanv_JNI( pname,  params); }


  /**
   * Reads the four plane coefficients back in eye coordinates, so equation needs four doubles.
   */
  public static native void glGetClipPlane_JNI( int plane, double[] equation);
  public void glGetClipPlane( int plane, double[] equation) { glGetClipPlane_JNI( plane,  equation); }


  /**
   * Double-precision state query. A matrix pname needs 16 slots.
   */
  public static native void glGetDoublev_JNI( int pname, double[] params);
  public void glGetDoublev( int pname, double[] params) { glGetDoublev_JNI( pname,  params); }


  /**
   * Returns one error code and clears that flag. Flags persist until read, so callers usually loop
   * until the result is 0, meaning no error.
   */
  public static native int glGetError_JNI();
  public int glGetError() { return glGetError_JNI(); }


  /**
   * Fills params according to pname. The viewport query, for instance, needs four floats, and no
   * length check happens in Java.
   */
  public static native void glGetFloatv_JNI( int pname, float[] params);
  public void glGetFloatv( int pname, float[] params)
  {
    glGetFloatv_JNI(pname, params);
  }

  /**
   * Integer state query. A pname that returns several values needs an array at least that long.
   */
  public static native void glGetIntegerv_JNI( int pname, int[] params);
  public void glGetIntegerv( int pname, int[] params) { glGetIntegerv_JNI( pname, params); }


  /**
   * Reads one parameter of one light. GL_POSITION comes back in eye coordinates and needs four
   * floats.
   */
  public static native void glGetLightfv_JNI( int light, int pname, float[] params);
  public void glGetLightfv( int light, int pname, float[] params) {
    glGetLightfv_JNI( light,  pname,  params);
  }


  public static native void glGetLightiv_JNI( int light, int pname, int[] params);
  public void glGetLightiv( int light, int pname, int[] params) {
    glGetLightiv_JNI( light, pname, params);
  }


  /**
   * query selects coefficients, order or domain of the map set up with glMap*.
   */
  public static native void glGetMapdv_JNI( int target, int query, double[] v);
  public void glGetMapdv( int target, int query, double[] v) { glGetMapdv_JNI( target,  query,  v); }


  public static native void glGetMapfv_JNI( int target, int query, float[] v);
  public void glGetMapfv( int target, int query, float[] v) { glGetMapfv_JNI( target,  query,  v); }


  public static native void glGetMapiv_JNI( int target, int query, int[] v);
  public void glGetMapiv( int target, int query, int[] v) { glGetMapiv_JNI( target,  query,  v); }


  /**
   * Reads the material of one face. A color parameter needs four floats.
   */
  public static native void glGetMaterialfv_JNI( int face, int pname, float[] params);
  public void glGetMaterialfv( int face, int pname, float[] params) {
    glGetMaterialfv_JNI( face,  pname,  params);
  }


  public static native void glGetMaterialiv_JNI( int face, int pname, int[] params);
  public void glGetMaterialiv( int face, int pname, int[] params) {
     glGetMaterialiv_JNI( face, pname, params);
  }


  /**
   * Reads a whole pixel map. values must hold as many entries as the map's current size.
   */
  public static native void glGetPixelMapfv_JNI( int map, float[] values);
  public void glGetPixelMapfv( int map, float[] values) { glGetPixelMapfv_JNI( map, values); }


  public static native void glGetPixelMapuiv_JNI( int map, int[] values);
  public void glGetPixelMapuiv( int map, int[] values) { glGetPixelMapuiv_JNI( map,  values); }


  public static native void glGetPixelMapusv_JNI( int map, short[] values);
  public void glGetPixelMapusv( int map, short[] values) { glGetPixelMapusv_JNI( map,  values); }


  /**
   * The stipple is a 32-by-32 bitmask, so the array has to hold 128 bytes.
   */
  public static native void glGetPolygonStipple_JNI( byte[] mask);
  public void glGetPolygonStipple( byte[] mask) { glGetPolygonStipple_JNI( mask); }


  /**
   * Returns raw bytes rather than a Java String. No charset decoding happens here, so callers
   * convert the result themselves.
   */
  public static native byte[] glGetString_JNI( int name);
  public byte[] glGetString( int name)
  {
    return glGetString_JNI( name);
  }

    /**
     * Reads texture-environment state. The environment color needs four floats.
     */
    public static native void glGetTexEnvfv_JNI( int target, int pname, float[] params);
  public void glGetTexEnvfv( int target, int pname, float[] params) {
    glGetTexEnvfv_JNI( target,  pname,  params);
  }


  public static native void glGetTexEnviv_JNI( int target, int pname, int[] params);
  public void glGetTexEnviv( int target, int pname, int[] params) { glGetTexEnviv_JNI( target,  pname,  params); }


  /**
   * Reads generation settings for one coordinate, such as a plane of four doubles.
   */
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
   * pixels must hold the whole level in format and type. A 64-by-64 RGBA level of unsigned bytes
   * takes 64 * 64 * 4 = 16384 bytes.
   */
  public static native void glGetTexImage_JNI( int target, int level, int format,
                                               int type, byte[] pixels);
  public void glGetTexImage( int target, int level, int format,
                             int type, byte[] pixels) {
     glGetTexImage_JNI( target, level, format, type, pixels);
  }


  /**
   * Reads a per-level value such as width or height in float form.
   */
  public static native void glGetTexLevelParameterfv_JNI( int target, int level,
                                                          int pname, float[] params);
  public void glGetTexLevelParameterfv( int target, int level,
                                        int pname, float[] params) {
    glGetTexLevelParameterfv_JNI( target, level, pname, params);
  }


  /**
   * Integer form of the per-level query, usually used for sizes.
   */
  public static native void glGetTexLevelParameteriv_JNI( int target, int level,
                                                          int pname, int[] params);
  public void glGetTexLevelParameteriv( int target, int level,
                                        int pname, int[] params) {
    glGetTexLevelParameteriv_JNI( target, level, pname, params);
  }


  /**
   * Reads a texture-object parameter such as a filter mode. The border color needs four floats.
   */
  public static native void glGetTexParameterfv_JNI( int target, int pname, float[] params);
  public void glGetTexParameterfv( int target, int pname, float[] params) {
     glGetTexParameterfv_JNI( target, pname, params);
  }


  public static native void glGetTexParameteriv_JNI( int target, int pname, int[] params);
  public void glGetTexParameteriv( int target, int pname, int[] params) {
     glGetTexParameteriv_JNI( target, pname, params);
  }


  /**
   * A hint is advisory, so OpenGL may ignore mode for a given target.
   */
  public static native void glHint_JNI( int target, int mode);
  public void glHint( int target, int mode) { glHint_JNI( target,  mode); }


  /**
   * Bitmask of index bits that drawing may change in color-index mode.
   */
  public static native void glIndexMask_JNI( int mask);
  public void glIndexMask( int mask) { glIndexMask_JNI( mask); }


  /**
   * Sets the current color index. The d, f, i and s forms differ only in argument type.
   */
  public static native void glIndexd_JNI( double c);
  public void glIndexd( double c) { glIndexd_JNI( c); }


  public static native void glIndexf_JNI( float c);
  public void glIndexf( float c) { glIndexf_JNI( c); }


  public static native void glIndexi_JNI( int c);
  public void glIndexi( int c) { glIndexi_JNI( c); }


  public static native void glIndexs_JNI( short c);
  
    /**
     * The short value goes through unchanged.
     */
    @Override
    public void glIndexs(short c) {
        glIndexs_JNI(c);
    }

    /**
     * A Java byte is signed, but the unsigned form treats (byte)-1 as 255.
     */
    static public native void glIndexub_JNI(byte c);

    @Override
    public void glIndexub(byte c) {
        glIndexub_JNI(c);
    }

    /**
     * Empties the name stack used in selection mode. It is normally called after glRenderMode
     * switches to selection.
     */
    static public native void glInitNames_JNI();

    @Override
    public void glInitNames() {
        glInitNames_JNI();
    }

    /**
     * The answer comes from the native state, so it reflects every earlier glEnable and glDisable
     * from any caller.
     */
    static public native boolean glIsEnabled_JNI(int cap);

    @Override
    public boolean glIsEnabled(int cap) {
        return glIsEnabled_JNI(cap);
    }

    /**
     * true only for a name that currently has a display list. A name merely returned by glGenLists
     * and never filled counts as unused in OpenGL.
     */
    static public native boolean glIsList_JNI(int list);

    @Override
    public boolean glIsList(int list) {
        return glIsList_JNI(list);
    }

    /**
     * A name from glGenTextures becomes a texture only once it has been bound.
     */
    static public native boolean glIsTexture_JNI(int texture);

    @Override
    public boolean glIsTexture(int texture) {
        return glIsTexture_JNI(texture);
    }

    /**
     * Scalar light-model setting such as two-sided lighting.
     */
    static public native void glLightModelf_JNI(int pname, float param);


    @Override
    public void glLightModelf(int pname, float param) {
        glLightModelf_JNI(pname, param);
    }

    /**
     * Vector form. The ambient scene color needs four floats.
     */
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

    /**
     * Scalar parameter of a single light, such as an attenuation term.
     */
    static public native void glLightf_JNI(int light, int pname, float param);

    @Override
    public void glLightf(int light, int pname, float param) {
        glLightf_JNI(light, pname, param);
    }

    /**
     * GL_POSITION is transformed by the modelview matrix current at this call, so the camera
     * transform has to be set first for eye-fixed or world-fixed lights.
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

    /**
     * Integer vector form of a light parameter. Ints map to the same range as in glColor*iv.
     */
    static public native void glLightiv_JNI(int light, int pname, int[] params);

    @Override
    public void glLightiv(int light, int pname, int[] params) {
        glLightiv_JNI(light, pname, params);
    }

    /**
     * pattern holds all 16 bits even though Java shorts are signed, so a solid line is
     * (short)0xFFFF, shown as -1. factor repeats each bit, with 2 stretching the pattern to 32
     * pixels.
     */
    static public native void glLineStipple_JNI(int factor, short pattern);

    @Override
    public void glLineStipple(int factor, short pattern) {
        glLineStipple_JNI(factor, pattern);
    }

    /**
     * Line width in pixels. Widths the implementation can't support are clamped to its range.
     */
    static public native void glLineWidth_JNI(float w);

    @Override
    public void glLineWidth(float w) {
        glLineWidth_JNI(w);
    }

    /**
     * Offset added to each name given to glCallLists, so with base 100 a name of 3 calls list 103.
     */
    static public native void glListBase_JNI(int base);

    @Override
    public void glListBase(int base) {
        glListBase_JNI(base);
    }

    /**
     * Resets the matrix chosen by glMatrixMode.
     */
    static public native void glLoadIdentity_JNI();

    @Override
    public void glLoadIdentity() {
        glLoadIdentity_JNI();
    }

    /**
     * m holds 16 values in column-major order, with the translation at indices 12, 13 and 14.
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

    /**
     * Replaces the top of the name stack. It needs at least one glPushName first in selection
     * mode.
     */
    static public native void glLoadName_JNI(int name);

    @Override
    public void glLoadName(int name) {
        glLoadName_JNI(name);
    }

    /**
     * Picks a bitwise operation between incoming and stored pixels. It applies only while logic
     * ops are enabled.
     */
    static public native void glLogicOp_JNI(int opcode);

    @Override
    public void glLogicOp(int opcode) {
        glLogicOp_JNI(opcode);
    }

    /**
     * stride is the number of doubles from one control point to the next and order is how many
     * points there are. A cubic curve of 3D points uses stride 3 and order 4 and reads 12 values.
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
     * Reads uorder times vorder control points. With 3D points, ustride 3 and vstride 3*uorder, a
     * 4-by-4 patch takes 48 doubles.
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

    /**
     * Divides u1..u2 into un equal steps. (10, 0, 1) with glEvalMesh1 over 0..10 samples u at 0,
     * 0.1, and so on up to 1.0.
     */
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


    /**
     * The grid is un steps along u and vn steps along v, which glEvalMesh2 and glEvalPoint2 index
     * into.
     */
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

    /**
     * Scalar material value such as shininess, which OpenGL limits to 0..128.
     */
    static public native void glMaterialf_JNI(int face, int pname, float param);

    @Override
    public void glMaterialf(int face, int pname, float param) {
        glMaterialf_JNI(face, pname, param);
    }

    /**
     * Vector material value. Colors take four floats per face.
     */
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

    /**
     * Selects which stack later matrix calls act on, such as glLoadIdentity, glMultMatrix*,
     * glRotate*, glPushMatrix and glPopMatrix. It stays in effect until changed.
     */
    static public native void glMatrixMode_JNI(int mode);

    @Override
    public void glMatrixMode(int mode) {
        glMatrixMode_JNI(mode);
    }

    /**
     * Right-multiplies, so the current matrix becomes current times m and the last transform
     * issued is the first applied to vertices.
     */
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

    /**
     * mode chooses compile-only or compile-and-execute. Calls made up to glEndList are recorded
     * under list.
     */
    static public native void glNewList_JNI(int list, int mode);

    @Override
    public void glNewList(int list, int mode) {
        glNewList_JNI(list, mode);
    }

    /**
     * Signed byte components map to -1..1 like glColor3bv. Three entries are read.
     */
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

    /**
     * The normal is not normalized here. Normalization, if enabled, happens in the pipeline.
     */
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
        // Same buffer-plus-offset shape as glColorPointer. Stride 0 means the indices sit back to
        // back.
        glIndexPointer_JNI(type, stride, pointer, offset);
    }

    static public native void glIndexPointer_JNI(int type, int stride, Buffer pointer, int offset);

    // glNormalPointer
    @Override
    public void glNormalPointer(int type, int stride, Buffer pointer, int offset) {
        // No size argument exists because normals have three components, unlike glVertexPointer.
        glNormalPointer_JNI(type, stride, pointer, offset);
    }

    static public native void glNormalPointer_JNI(int type, int stride, Buffer pointer, int offset);

    // glSecondaryColorPointer
    @Override
    public void glSecondaryColorPointer(int n, int type, int stride, Buffer pointer, int offset) {
        // n plays the role of size in glColorPointer, the number of components per entry.
        glSecondaryColorPointer_JNI(n, type, stride, pointer, offset);
    }


    static public native void glSecondaryColorPointer_JNI(int n, int type, int stride, Buffer pointer, int offset);

    /**
     * Multiplies the current matrix by a parallel projection. (0, 800, 0, 600, -1, 1) maps pixel
     * coordinates directly for an 800-by-600 viewport.
     */
    static public native void glOrtho_JNI(double left, double right, double bottom, double top, double zNear, double zFar);

    @Override
    public void glOrtho(double left, double right, double bottom, double top, double zNear, double zFar) {
        glOrtho_JNI(left, right, bottom, top, zNear, zFar);
    }

    /**
     * token is written into the feedback buffer as a marker and only has an effect in feedback
     * mode.
     */
    static public native void glPassThrough_JNI(float token);

    @Override
    public void glPassThrough(float token) {
        glPassThrough_JNI(token);
    }

    /**
     * Reads mapsize entries from values. Index maps need a power-of-two size such as 256 under
     * OpenGL rules.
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

    static public native void glPixelMapusv_JNI(int map, int mapsize, short[] values);

    @Override
    public void glPixelMapusv(int map, int mapsize, short[] values) {
        glPixelMapusv_JNI(map, mapsize, values);
    }

    /**
     * Pack settings affect glReadPixels and the glGet*Image calls, and unpack settings affect the
     * upload calls. They change the byte counts those arrays need.
     */
    static public native void glPixelStoref_JNI(int pname, float param);

    @Override
    public void glPixelStoref(int pname, float param) {
        glPixelStoref_JNI(pname, param);
    }

    /**
     * Integer form, used for settings such as row alignment. With alignment 1 a 30-byte RGB row
     * needs no padding.
     */
    static public native void glPixelStorei_JNI(int pname, int param);

    @Override
    public void glPixelStorei(int pname, int param) {
        glPixelStorei_JNI(pname, param);
    }

    /**
     * Pixel transfer scales and biases apply during uploads and readbacks, for example a red scale
     * of 0.5 halves red in drawn pixels.
     */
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

    /**
     * Scales glDrawPixels and glCopyPixels output. -1 in yfactor flips images vertically.
     */
    static public native void glPixelZoom_JNI(float xfactor, float yfactor);

    @Override
    public void glPixelZoom(float xfactor, float yfactor) {
        glPixelZoom_JNI(xfactor, yfactor);
    }

    /**
     * Point size in pixels, clamped to the implementation's supported range.
     */
    static public native void glPointSize_JNI(float size);

    @Override
    public void glPointSize(float size) {
        glPointSize_JNI(size);
    }

    /**
     * Draws the chosen faces as points, lines or filled polygons.
     */
    static public native void glPolygonMode_JNI(int face, int mode);

    @Override
    public void glPolygonMode(int face, int mode) {
        glPolygonMode_JNI(face, mode);
    }

    /**
     * The offset added to depth is factor times the polygon's depth slope plus units times the
     * smallest resolvable depth step. It applies only to the modes where offset is enabled.
     */
    static public native void glPolygonOffset_JNI(float factor, float units);

    @Override
    public void glPolygonOffset(float factor, float units) {
        glPolygonOffset_JNI(factor, units);
    }

    /**
     * mask is a 32-by-32 bit pattern of 128 bytes, used while polygon stippling is enabled.
     */
    static public native void glPolygonStipple_JNI(byte[] mask);

    @Override
    public void glPolygonStipple(byte[] mask) {
        glPolygonStipple_JNI(mask);
    }

    /**
     * Restores the attribute group saved by the matching glPushAttrib. Popping an empty stack is
     * an OpenGL error.
     */
    static public native void glPopAttrib_JNI();

    @Override
    public void glPopAttrib() {
        glPopAttrib_JNI();
    }

    /**
     * Restores client state such as array pointers saved by glPushClientAttrib.
     */
    static public native void glPopClientAttrib_JNI();

    @Override
    public void glPopClientAttrib() {
        glPopClientAttrib_JNI();
    }

    /**
     * Restores the matrix saved by glPushMatrix on the current stack. Pushes and pops have to
     * balance per matrix mode.
     */
    static public native void glPopMatrix_JNI();

    @Override
    public void glPopMatrix() {
        glPopMatrix_JNI();
    }

    /**
     * Removes the top of the selection name stack.
     */
    static public native void glPopName_JNI();

    @Override
    public void glPopName() {
        glPopName_JNI();
    }

    /**
     * Reads n entries from both arrays. Priorities are clamped by OpenGL to 0..1.
     */
    static public native void glPrioritizeTextures_JNI(int n, int[] textures, float[] priorities);

    @Override
    public void glPrioritizeTextures(int n, int[] textures, float[] priorities) {
        glPrioritizeTextures_JNI(n, textures, priorities);
    }

    /**
     * mask chooses which attribute groups to save, and the matching glPopAttrib restores exactly
     * those groups.
     */
    static public native void glPushAttrib_JNI(int mask);

    @Override
    public void glPushAttrib(int mask) {
        glPushAttrib_JNI(mask);
    }

    /**
     * Client-side counterpart of glPushAttrib.
     */
    static public native void glPushClientAttrib_JNI(int mask);

    @Override
    public void glPushClientAttrib(int mask) {
        glPushClientAttrib_JNI(mask);
    }

    /**
     * Duplicates the top of the current stack so later transforms can be undone by glPopMatrix.
     */
    static public native void glPushMatrix_JNI();

    @Override
    public void glPushMatrix() {
        glPushMatrix_JNI();
    }

    /**
     * Pushes a name that later hit records report in selection mode.
     */
    static public native void glPushName_JNI(int name);

    @Override
    public void glPushName(int name) {
        glPushName_JNI(name);
    }

    /**
     * The 2D forms fill in z = 0 and w = 1. The position goes through modelview and projection
     * like a vertex, and the result anchors glBitmap and glDrawPixels.
     */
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

    /**
     * Three-component form, with w set to 1.
     */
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


    /**
     * Four-component form. w takes part in the projective divide like a vertex.
     */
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

    /**
     * Selects the buffer that glReadPixels and the copy calls read from.
     */
    static public native void glReadBuffer_JNI(int mode);

    @Override
    public void glReadBuffer(int mode) {
        glReadBuffer_JNI(mode);
    }

    /**
     * pixels is an Object, so several array types are accepted. A 10-by-10 RGB unsigned-byte read
     * has 30-byte rows, each padded to 32 under the default pack alignment of 4.
     */
    static public native void glReadPixels_JNI(int x, int y, int w, int h, int format, int type, Object pixels);

    @Override
    public void glReadPixels(int x, int y, int w, int h, int format, int type, Object pixels) {
        glReadPixels_JNI(x, y, w, h, format, type, pixels);
    }

    /**
     * v1 and v2 are opposite corners, so each array needs two entries. The rectangle is drawn at z
     * = 0.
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

    /**
     * Returns the count from the mode being left, which is hit records for selection or values
     * written for feedback. A negative count means the buffer overflowed.
     */
    static public native int glRenderMode_JNI(int mode);

    /**
     * The native result comes back unchanged, including the negative overflow case.
     */
    @Override
    public int glRenderMode(int mode) {
        return glRenderMode_JNI(mode);
    }

    /**
     * Rotates by angle degrees about the axis x, y, z, which OpenGL normalizes.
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

    /**
     * Multiplies by a scale. Non-uniform scales can skew normals unless normalization is enabled.
     */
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

    /**
     * The box is in window pixels and only clips while the scissor test is enabled.
     */
    static public native void glScissor_JNI(int x, int y, int w, int h);

    @Override
    public void glScissor(int x, int y, int w, int h) {
        glScissor_JNI(x, y, w, h);
    }

    /**
     * Has to be called before glRenderMode enters selection. Hit records land in this buffer.
     */
    static public native void glSelectBuffer_JNI(int size, Buffer buffer);

    @Override
    public void glSelectBuffer(int size, @Nullable Buffer buffer) {
        glSelectBuffer_JNI(size, buffer);
    }

    /**
     * Flat shading takes one vertex's color for a whole primitive, while smooth shading
     * interpolates.
     */
    static public native void glShadeModel_JNI(int mode);

    @Override
    public void glShadeModel(int mode) {
        glShadeModel_JNI(mode);
    }

    /**
     * The test compares ref ANDed with mask against the stored value ANDed with mask. With ref 1,
     * mask 0xFF and an equality test, drawing passes only where the stencil holds 1.
     */
    static public native void glStencilFunc_JNI(int func, int ref, int mask);

    @Override
    public void glStencilFunc(int func, int ref, int mask) {
        glStencilFunc_JNI(func, ref, mask);
    }

    /**
     * Bits set in mask may be written to the stencil buffer.
     */
    static public native void glStencilMask_JNI(int mask);

    @Override
    public void glStencilMask(int mask) {
        glStencilMask_JNI(mask);
    }

    /**
     * The three actions apply when the stencil test fails, when depth fails, and when both pass.
     */
    static public native void glStencilOp_JNI(int fail, int zfail, int zpass);

    @Override
    public void glStencilOp(int fail, int zfail, int zpass) {
        glStencilOp_JNI(fail, zfail, zpass);
    }

    /**
     * Sets s and leaves t at 0, r at 0 and q at 1 for the current texture coordinate.
     */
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

    /**
     * Two-component form, so the array needs at least two entries.
     */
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

    /**
     * Four-component form. q divides s, t and r like w does for vertices.
     */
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

    /**
     * Same layout rules as glVertexPointer. The active client texture unit set by
     * glClientActiveTexture decides which unit receives this array.
     */
    static public native void glTexCoordPointer_JNI(int size, int type, int stride, Buffer pointer, int offset);

    /**
     * The native call runs inside a try block, and any exception it raises reaches the caller
     * unchanged.
     */
    public void glTexCoordPointer(int size, int type, int stride, Buffer pointer, int offset) {
        try {
            glTexCoordPointer_JNI(size, type, stride, pointer, offset);
        } finally {
        }
    }

    /**
     * Scalar environment parameter, typically the combine or replace mode.
     */
    public static native void glTexEnvf_JNI(int target, int pname, float param);
    public void glTexEnvf(int target, int pname, float param) {
        try {
            glTexEnvf_JNI(target, pname, param);
        } finally {
        }
    }
    /**
     * Vector form. The environment color needs four floats.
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

    /**
     * coord chooses s, t, r or q, and pname and param select the generation mode or plane
     * coefficients.
     */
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
    /**
     * Plane coefficients take four floats.
     */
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

    /**
     * Uploads a w-texel row. pixels may be any array type that matches type, and Java performs no
     * size check.
     */
    public static native void glTexImage1D_JNI(int target, int level, int internalformat, int w, int border, int format, int type, Object pixels);
    public void glTexImage1D(int target, int level, int internalformat, int w, int border, int format, int type, Object pixels) {
        try {
            glTexImage1D_JNI(target, level, internalformat, w, border, format, type, pixels);
        } finally {
        }
    }
    /**
     * A 256-by-256 RGBA unsigned-byte level needs 262144 bytes. pixels is an Object, so a wrong
     * array type is only caught natively.
     */
    public static native void glTexImage2D_JNI(int target, int level, int internalformat, int w, int h, int border, int format, int type, Object pixels);
    public void glTexImage2D(int target, int level, int internalformat, int w, int h, int border, int format, int type, Object pixels) {
        try {
            glTexImage2D_JNI(target, level, internalformat, w, h, border, format, type, pixels);
        } finally {

        }
    }

    /**
     * Scalar texture-object parameter such as a filter or wrap mode.
     */
    public static native void glTexParameterf_JNI(int target, int pname, float param);
    public void glTexParameterf(int target, int pname, float param) {
        try {
            glTexParameterf_JNI(target, pname, param);
        } finally {

        }
    }
    /**
     * Vector form. The border color needs four floats.
     */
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

    /**
     * Replaces w texels starting at xoff inside an already defined level.
     */
    public static native void glTexSubImage1D_JNI(int target, int level, int xoff, int w, int format, int type, Object pixels);
    public void glTexSubImage1D(int target, int level, int xoff, int w, int format, int type, Object pixels) {
        try {
            glTexSubImage1D_JNI(target, level, xoff, w, format, type, pixels);
        } finally {
        }
    }
    /**
     * Replaces a w-by-h block at xoff, yoff. The level keeps its size and format.
     */
    public static native void glTexSubImage2D_JNI(int target, int level, int xoff, int yoff, int w, int h, int format, int type, Object pixels);
    public void glTexSubImage2D(int target, int level, int xoff, int yoff, int w, int h, int format, int type, Object pixels) {
        try {
            glTexSubImage2D_JNI(target, level, xoff, yoff, w, h, format, type, pixels);
        } finally {
        }
    }
    /**
     * Multiplies the current matrix by a translation.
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

    /**
     * Inside glBegin/glEnd each call emits a vertex that carries the current color, normal and
     * texture coordinate.
     */
    public static native void glVertex2dv_JNI(double[] v);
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
     * Three-component form, with w set to 1.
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
     * w divides the other components, so (2, 4, 6, 2) lands at the same place as (1, 2, 3).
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
     * size 3 with float components and stride 0 means 12 bytes per vertex. The Buffer and offset
     * are forwarded together.
     */
    public static native void glVertexPointer_JNI(int size, int type, int stride, Buffer pointer, int offset);
    public void glVertexPointer(int size, int type, int stride, Buffer pointer, int offset) {
        try {
        glVertexPointer_JNI(size, type, stride, pointer, offset);
        } finally {
        }
    }

    /**
     * Maps normalized device x from -1..1 onto x..x+w. With x 0 and w 800, device x 0 lands at
     * pixel 400.
     */
    public static native void glViewport_JNI(int x, int y, int w, int h);
    public void glViewport(int x, int y, int w, int h) {
        try {
            glViewport_JNI(x, y, w, h);
        } finally {
        }
    }

    /**
     * Constant color used by the constant-color blend factors.
     */
    public static native void glBlendColor_JNI(float red, float green, float blue, float alpha);
    public void glBlendColor(float red, float green, float blue, float alpha) {
        try {
            glBlendColor_JNI(red, green, blue, alpha);
        } finally {
        }
    }

    /**
     * Chooses how source and destination combine, for example adding or subtracting.
     */
    public static native void glBlendEquation_JNI(int mode);
    public void glBlendEquation(int mode) {
        try {
            glBlendEquation_JNI(mode);
        } finally {
        }
    }

    /**
     * start and end promise that every index lies in that range. Indices come as a Buffer here,
     * unlike the byte array of glDrawElements.
     */
    public static native void glDrawRangeElements_JNI(int mode, int start, int end, int count, int type, Buffer indices);
    public void glDrawRangeElements(int mode, int start, int end, int count, int type, Buffer indices) {
        try {
            glDrawRangeElements_JNI(mode, start, end, count, type, indices);
        } finally {
        }
    }

    /**
     * d is the depth in texels. A 16-by-16-by-16 RGBA unsigned-byte volume needs 16384 bytes.
     */
    public static native void glTexImage3D_JNI(int target, int level, int internalformat, int w, int h, int d, int border, int format, int type, Object pixels);
    public void glTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int format, int type, Object pixels) {
        try {
            glTexImage3D_JNI(target, level, internalformat, w, h, d, border, format, type, pixels);
        } finally {
        }
    }

    /**
     * Replaces a w-by-h-by-d block at xoff, yoff, zoff inside an existing 3D level.
     */
    public static native void glTexSubImage3D_JNI(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int type, Object pixels);
    public void glTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int w, int h, int d, int format, int type, Object pixels) {
        try {
            glTexSubImage3D_JNI(target, level, xoff, yoff, zoff, w, h, d, format, type, pixels);
        } finally {
        }
    }

    /**
     * Copies a w-by-h framebuffer region into one slice, zoff, of a 3D texture.
     */
    public static native void glCopyTexSubImage3D_JNI(int target, int level, int xoff, int yoff, int zoff, int x, int y, int w, int h);
    public void glCopyTexSubImage3D(int target, int level, int xoff, int yoff, int zoff, int x, int y, int w, int h) {
        try {
            glCopyTexSubImage3D_JNI(target, level, xoff, yoff, zoff, x, y, w, h);
        } finally {
        }
    }

    /**
     * Defines a color lookup table of w entries from table in format and type.
     */
    public static native void glColorTable_JNI(int target, int internalformat, int w, int format, int type, byte[] table);
    public void glColorTable(int target, int internalformat, int w, int format, int type, byte[] table) {
        try {
            glColorTable_JNI(target, internalformat, w, format, type, table);
        } finally {
        }
    }
    /**
     * Scale and bias applied to table entries as they are loaded.
     */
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
    /**
     * Loads a table from w pixels of the read buffer starting at x, y.
     */
    public static native void glCopyColorTable_JNI(int target, int internalformat, int x, int y, int w);
    public void glCopyColorTable(int target, int internalformat, int x, int y, int w) {
        try {
            glCopyColorTable_JNI(target, internalformat, x, y, w);
        } finally {
        }
    }
    /**
     * table has to hold every entry in format and type. 256 RGBA unsigned-byte entries take 1024
     * bytes.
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

    /**
     * Replaces count entries starting at start within an existing table.
     */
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

    /**
     * Defines a one-dimensional convolution kernel of w entries.
     */
    public static native void glConvolutionFilter1D_JNI(int target, int internalformat, int w, int format, int type, byte[] image);
    public void glConvolutionFilter1D(int target, int internalformat, int w, int format, int type, byte[] image) {
        try {
            glConvolutionFilter1D_JNI(target, internalformat, w, format, type, image);
        } finally {
        }
    }
    /**
     * A w-by-h kernel. 3-by-3 luminance floats take 36 bytes.
     */
    public static native void glConvolutionFilter2D_JNI(int target, int internalformat, int w, int h, int format, int type, byte[] image);
    public void glConvolutionFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] image) {
        try {
            glConvolutionFilter2D_JNI(target, internalformat, w, h, format, type, image);
        } finally {
        }
    }
    /**
     * Scalar convolution parameter, such as the border mode.
     */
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
    /**
     * Loads a kernel from w framebuffer pixels instead of an array.
     */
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
    /**
     * Reads the current kernel back into image in format and type.
     */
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
    /**
     * Reads back both one-dimensional parts of a separable filter.
     */
    public static native void glGetSeparableFilter_JNI(int target, int format, int type, byte[] row, byte[] column, byte[] span);
    public void glGetSeparableFilter(int target, int format, int type, byte[] row, byte[] column, byte[] span) {
        try {
            glGetSeparableFilter_JNI(target, format, type, row, column, span);
        } finally {
        }
    }
    /**
     * A separable w-by-h kernel is described by a row of w entries and a column of h entries,
     * which is cheaper than a full 2D kernel.
     */
    public static native void glSeparableFilter2D_JNI(int target, int internalformat, int w, int h, int format, int type, byte[] row, byte[] column);
    public void glSeparableFilter2D(int target, int internalformat, int w, int h, int format, int type, byte[] row, byte[] column) {
        try {
            glSeparableFilter2D_JNI(target, internalformat, w, h, format, type, row, column);
        } finally {
        }
    }
    /**
     * reset set to true zeroes the counters after this read.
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
     * reset is a byte here, while glGetHistogram takes a boolean. Callers pass 0 or 1.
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
     * w entries, a power of two under OpenGL rules. sink set to true discards pixels after
     * counting.
     */
    public static native void glHistogram_JNI(int target, int w, int internalformat, boolean sink);
    public void glHistogram(int target, int w, int internalformat, boolean sink) {
        try {
            glHistogram_JNI(target, w, internalformat, sink);
        } finally {
        }
    }
    /**
     * Tracks per-component minimum and maximum. sink behaves as in glHistogram.
     */
    public static native void glMinmax_JNI(int target, int internalformat, boolean sink);
    public void glMinmax(int target, int internalformat, boolean sink) {
        try {
            glMinmax_JNI(target, internalformat, sink);
        } finally {
        }
    }

    /**
     * Zeroes the histogram counters without reading them.
     */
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
     * Selects the server-side unit that later bind and environment calls affect.
     * glClientActiveTexture below selects the unit for client arrays.
     */
    public static native void glActiveTexture_JNI(int texture);
    public void glActiveTexture(int texture) {
        try {
            glActiveTexture_JNI(texture);
        } finally {

        }
    }

    /**
     * value is the coverage fraction in 0..1, and invert flips the mask.
     */
    public static native void glSampleCoverage_JNI(float value, boolean invert);
    public void glSampleCoverage(float value, boolean invert) {
        try {
            glSampleCoverage_JNI(value, invert);
        } finally {
        }
    }

    /**
     * imageSize is the byte count of data and is not derived from w, h and d. For compressed
     * formats the caller computes it.
     */
    public static native void glCompressedTexImage3D_JNI(int target, int level, int internalformat, int w, int h, int d, int border, int imageSize, byte[] data);
    public void glCompressedTexImage3D(int target, int level, int internalformat, int w, int h, int d, int border, int imageSize, byte[] data) {
        try {
            glCompressedTexImage3D_JNI(target, level, internalformat, w, h, d, border, imageSize, data);
        } finally {

        }
    }
    /**
     * As in the 3D form, data.length should be at least imageSize, which is not checked in Java.
     */
    public static native void glCompressedTexImage2D_JNI(int target, int level, int internalformat, int w, int h, int border, int imageSize, byte[] data);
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

    /**
     * Replaces a block of compressed data. Offsets and sizes usually have to follow the format's
     * block grid.
     */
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
    /**
     * img needs room for the level's compressed size, which a level-parameter query reports.
     */
    public static native void glGetCompressedTexImage_JNI(int target, int level, byte[] img);
    public void glGetCompressedTexImage(int target, int level, byte[] img) {
        try {
            glGetCompressedTexImage_JNI(target, level, img);
        } finally {
        }
    }

    /**
     * Chooses the unit that glTexCoordPointer and the texture-coordinate client state affect.
     */
    public static native void glClientActiveTexture_JNI(int texture);
    public void glClientActiveTexture(int texture) {
        try {
            glClientActiveTexture_JNI(texture);
        } finally {
        }
    }

    /**
     * target names a texture unit, so the coordinate goes to that unit rather than only the active
     * one.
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

	//glMultTexCoord
	@Override
	public void glMultiTexCoord1s(int target, short s) {
		// The short is forwarded without widening, so the native twin receives the 16-bit value.
		glMultiTexCoord1s_JNI(target, s);
	}
	/**
	 * Array form for unit target. Two entries are read.
	 */
	public static native void glMultiTexCoord2dv_JNI(int target, double[] c);
	@Override
	public void glMultiTexCoord2dv(int target, double[] c) {
		glMultiTexCoord2dv_JNI(target, c);
	}
	public static native void glMultiTexCoord2fv_JNI(int target, float[] c);
	@Override
	public void glMultiTexCoord2fv(int target, float[] c) {
		glMultiTexCoord2fv_JNI(target, c);
	}
	public static native void glMultiTexCoord2iv_JNI(int target, int[] c);
	@Override
	public void glMultiTexCoord2iv(int target, int[] c) {
		glMultiTexCoord2iv_JNI(target, c);
	}
	public static native void glMultiTexCoord2sv_JNI(int target, short[] c);
	@Override
	public void glMultiTexCoord2sv(int target, short[] c) {
		glMultiTexCoord2sv_JNI(target, c);
	}
	public static native void glMultiTexCoord3dv_JNI(int target, double[] c);
	@Override
	public void glMultiTexCoord3dv(int target, double[] c) {
		glMultiTexCoord3dv_JNI(target, c);
	}
	public static native void glMultiTexCoord3fv_JNI(int target, float[] c);
	@Override
	public void glMultiTexCoord3fv(int target, float[] c) {
		glMultiTexCoord3fv_JNI(target, c);
	}
	public static native void glMultiTexCoord3iv_JNI(int target, int[] c);
	@Override
	public void glMultiTexCoord3iv(int target, int[] c) {		
		glMultiTexCoord3iv_JNI(target, c);
	}
	public static native void glMultiTexCoord3sv_JNI(int target, short[] c);
	@Override
	public void glMultiTexCoord3sv(int target, short[] c) {
		glMultiTexCoord3sv_JNI(target, c);
	}
	/**
	 * Four-component form, where q divides like w.
	 */
	public static native void glMultiTexCoord4dv_JNI(int target, double[] c);
	@Override
	public void glMultiTexCoord4dv(int target, double[] c) {
		glMultiTexCoord4dv_JNI(target, c);
	}
	public static native void glMultiTexCoord4fv_JNI(int target, float[] c);
	@Override
	public void glMultiTexCoord4fv(int target, float[] c) {
		glMultiTexCoord4fv_JNI(target, c);
	}
	public static native void glMultiTexCoord4iv_JNI(int target, int[] c);
	@Override
	public void glMultiTexCoord4iv(int target, int[] c) {
		glMultiTexCoord4iv_JNI(target, c);
	}
	public static native void glMultiTexCoord4sv_JNI(int target, short[] c);
	@Override
	public void glMultiTexCoord4sv(int target, short[] c) {
		glMultiTexCoord4sv_JNI(target, c);
	}
		
	/**
	 * Separate factors for color and alpha, for example premultiplied alpha with one source factor
	 * for color and another for alpha.
	 */
	public static native void glBlendFuncSeparate_JNI(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha);
	@Override
	public void glBlendFuncSeparate(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha) {
		glBlendFuncSeparate_JNI(sfactorRGB, dfactorRGB, sfactorAlpha, dfactorAlpha);
	}
	/**
	 * Behaves like primcount glDrawArrays calls. first {0, 6} with count {6, 3} and primcount 2
	 * draws vertices 0 to 5 and then 6 to 8.
	 */
	public static native void glMultiDrawArrays_JNI(int mode, int[] first, int[] count, int primcount);
	@Override
	public void glMultiDrawArrays(int mode, int[] first, int[] count, int primcount) {
		glMultiDrawArrays_JNI(mode, first, count, primcount);
	}
	/**
	 * Each inner byte array holds one primitive's indices. count[i] indices are read from
	 * indices[i].
	 */
	public static native void glMultiDrawElements_JNI(int mode, int[] count, int type, byte[][] indices, int primcount);
	@Override
	public void glMultiDrawElements(int mode, int[] count, int type, byte[][] indices, int primcount) {
		glMultiDrawElements_JNI(mode, count, type, indices, primcount);
	}
	/**
	 * Scalar point parameter such as a size limit.
	 */
	public static native void glPointParameterf_JNI(int pname, float param);
	@Override
	public void glPointParameterf(int pname, float param) {
		glPointParameterf_JNI(pname, param);
	}
	public static native void glPointParameterfv_JNI(int pname, float[] param);
	@Override
	public void glPointParameterfv(int pname, float[] param) {
		glPointParameterfv_JNI(pname, param);
	}
	/**
	 * Sets the fog coordinate used when fog is driven by coordinates rather than depth.
	 */
	public static native void glFogCoordf_JNI(float coord);
	@Override
	public void glFogCoordf(float coord) {
		glFogCoordf_JNI(coord);
	}
	public static native void glFogCoordd_JNI(double coord);
	@Override
	public void glFogCoordd(double coord) {
		glFogCoordd_JNI(coord);
	}
	/**
	 * Same buffer-plus-offset shape as the other pointer calls, with one component per entry.
	 */
	public static native void glFogCoordPointer_JNI(int type, int stride, Buffer pointer, int offset);
	@Override
	public void glFogCoordPointer(int type, int stride, Buffer pointer, int offset) {
		glFogCoordPointer_JNI(type, stride, pointer,offset);
	}
	/**
	 * Secondary color is added after texturing when enabled. Signed bytes map as in glColor3bv.
	 */
	public static native void glSecondaryColor3bv_JNI(byte[] coord);
	@Override
	public void glSecondaryColor3bv(byte[] coord) {
		glSecondaryColor3bv_JNI(coord);
	}
	public static native void glSecondaryColor3dv_JNI(double[] coord);
	@Override
	public void glSecondaryColor3dv(double[] coord) {
		glSecondaryColor3dv_JNI(coord);
	}
	public static native void glSecondaryColor3fv_JNI(float[] coord);
	@Override
	public void glSecondaryColor3fv(float[] coord) {
		glSecondaryColor3fv_JNI(coord);
	}
	public static native void glSecondaryColor3iv_JNI(int[] coord);
	@Override
	public void glSecondaryColor3iv(int[] coord) {
		glSecondaryColor3iv_JNI(coord);
	}
	public static native void glSecondaryColor3sv_JNI(short[] coord);
	@Override
	public void glSecondaryColor3sv(short[] coord) {
		glSecondaryColor3sv_JNI(coord);		
	}
	public static native void glSecondaryColor3ubv_JNI(byte[] coord);
	@Override
	public void glSecondaryColor3ubv(byte[] coord) {
		glSecondaryColor3ubv_JNI(coord);
	}
	public static native void glSecondaryColor3uiv_JNI(int[] coord);
	@Override
	public void glSecondaryColor3uiv(int[] coord) {
		glSecondaryColor3uiv_JNI(coord);
	}
	public static native void glSecondaryColor3usv_JNI(short[] coord);
	@Override
	public void glSecondaryColor3usv(short[] coord) {
		glSecondaryColor3usv_JNI(coord);
	}
	/**
	 * Sets the raster position directly in window coordinates, bypassing both matrices.
	 */
	public static native void glWindowPos3f_JNI(float x, float y, float z);
	@Override
	public void glWindowPos3f(float x, float y, float z) {
		glWindowPos3f_JNI(x, y, z);
	}
	/**
	 * Writes n query names into array, which needs at least n slots.
	 */
	public static native void glGenQueries_JNI(int n, int[] array);
	@Override
	public void glGenQueries(int n, int[] array) {
		glGenQueries_JNI(n, array);
	}
	public static native void glDeleteQueries_JNI(int n, int[] array);
	@Override
	public void glDeleteQueries(int n, int[] array) {
		glDeleteQueries_JNI(n, array);
	}
	public static native boolean glIsQuery_JNI(int id);
	@Override
	public boolean glIsQuery(int id) {
		return glIsQuery_JNI(id);
	}
	/**
	 * Each glBeginQuery must be closed by glEndQuery on the same target before another query on
	 * that target starts.
	 */
	public static native void glBeginQuery_JNI(int target, int id);
	@Override
	public void glBeginQuery(int target, int id) {
		glBeginQuery_JNI(target, id);
	}
	public static native void glEndQuery_JNI(int target);
	@Override
	public void glEndQuery(int target) {
		glEndQuery_JNI(target);
	}
	/**
	 * Reads target-level state such as the bits a counter holds.
	 */
	public static native void glGetQueryiv_JNI(int target, int pname, int[] array);
	@Override
	public void glGetQueryiv(int target, int pname, int[] array) {
		glGetQueryiv_JNI(target, pname, array);
	}
	/**
	 * Result may not be ready immediately. Checking availability first avoids a stall.
	 */
	public static native void glGetQueryObjectiv_JNI(int id, int pname, int[] array);
	@Override
	public void glGetQueryObjectiv(int id, int pname, int[] array) {
		glGetQueryObjectiv_JNI(id, pname, array);
	}
	public static native void glGetQueryObjectuiv_JNI(int id, int pname, int[] array);
	@Override
	public void glGetQueryObjectuiv(int id, int pname, int[] array) {
		glGetQueryObjectuiv_JNI(id, pname, array);
	}
	/**
	 * Buffer 0 unbinds the target. Later pointer and data calls act on what is bound here.
	 */
	public static native void glBindBuffer_JNI(int target, int buffer);
	@Override
	public void glBindBuffer(int target, int buffer) {
		glBindBuffer_JNI(target, buffer);
	}
	/**
	 * The ARB-suffixed name pairs with glGenBuffers and glIsBuffer around it. n names are read
	 * from buffers.
	 */
	public static native void glDeleteBuffersARB_JNI(int n, int[] buffers);
	@Override
	public void glDeleteBuffersARB(int n, int[] buffers) {
		glDeleteBuffersARB_JNI(n, buffers);
	}
	public static native void glGenBuffers_JNI(int n, int[] buffers);
	@Override
	public void glGenBuffers(int n, int[] buffers) {
		glGenBuffers_JNI(n, buffers);
	}
	public static native boolean glIsBuffer_JNI(int buffer);
	@Override
	public boolean glIsBuffer(int buffer) {
		return glIsBuffer_JNI(buffer);	
	}
	/**
	 * size is a long byte count, while data is a separate array, so the two should agree. usage is
	 * a performance hint.
	 */
	public static native void glBufferData_JNI(int target, long size, byte[] data, int usage);
	@Override
	public void glBufferData(int target, long size, byte[] data, int usage) {
		glBufferData_JNI(target, size, data,usage);
	}
	/**
	 * Writes size bytes at offset into the bound buffer. offset plus size must fit within its
	 * store.
	 */
	public static native void glBufferSubData_JNI(int target, long offset, long size, byte[] data);
	@Override
	public void glBufferSubData(int target, long offset, long size, byte[] data) {
		glBufferSubData_JNI(target, offset, size, data);
	}
	public static native void glGetBufferSubData_JNI(int target, long offset, long size, byte[] data);
	@Override
	public void glGetBufferSubData(int target, long offset, long size, byte[] data) {
		glGetBufferSubData_JNI(target, offset, size, data);
	}
	/**
	 * Returns the native result as a long that Java cannot dereference. A successful map is
	 * followed by glUnmapBuffer on the same target.
	 */
	public static native long glMapBuffer_JNI(int target, int access);
	@Override
	public long glMapBuffer(int target, int access) {
		return glMapBuffer_JNI(target, access); 
	}
	/**
	 * In OpenGL a false result means the contents were lost while mapped and have to be uploaded
	 * again.
	 */
	public static native boolean glUnmapBuffer_JNI(int buffer);	
	@Override
	public boolean glUnmapBuffer(int target) {
		return glUnmapBuffer_JNI(target);		
	}
	public static native void glGetBufferParameteriv_JNI(int target, int pname, int[] params);
	@Override
	public void glGetBufferParameteriv(int target, int pname, int[] params) {
		glGetBufferParameteriv_JNI(target, pname, params);
	}
	/**
	 * Pointers come back as longs in params.
	 */
	public static native void glGetBufferPointerv_JNI(int target, int pname, long[] params);
	@Override
	public void glGetBufferPointerv(int target, int pname, long[] params) {
		glGetBufferPointerv_JNI(target, pname, params);
	}
	public static native void glBlendEquationSeparate_JNI(int modeRGB, int modeAlpha);
	@Override
	public void glBlendEquationSeparate(int modeRGB, int modeAlpha) {
		glBlendEquationSeparate_JNI(modeRGB, modeAlpha);
	}
	public static native void glDrawBuffers_JNI(int n, int[] bufs);
	@Override
	public void glDrawBuffers(int n, int[] bufs) {
		glDrawBuffers_JNI(n, bufs);
	}
	/**
	 * face picks front, back or both. The three actions mirror glStencilOp.
	 */
	public static native void glStencilOpSeparate_JNI(int face, int sfail, int dpfail, int dppass);
	@Override
	public void glStencilOpSeparate(int face, int sfail, int dpfail, int dppass) {
		glStencilOpSeparate_JNI(face, sfail, dpfail, dppass);
	}
	public static native void glStencilFuncSeparate_JNI(int face, int func, int ref, int mask);
	/**
	 * The NV-suffixed method feeds the unsuffixed native twin, so it shares that native's argument
	 * order of face, func, ref and mask.
	 */
	@Override
	public void glStencilFuncSeparateNV(int face, int func, int ref, int mask) {
		glStencilFuncSeparate_JNI(face, func, ref, mask);
	}
	public static native void glStencilMaskSeparate_JNI(int face, int mask);
	@Override
	public void glStencilMaskSeparate(int face, int mask) {
		glStencilMaskSeparate_JNI(face, mask);		
	}
	/**
	 * A shader can be attached to several programs. Linking picks up whatever is attached at that
	 * moment.
	 */
	public static native void glAttachShader_JNI(int program, int shader);	
	@Override
	public void glAttachShader(int program, int shader) {
		glAttachShader_JNI(program, shader);		
	}
	/**
	 * name is raw bytes, not a String, and the binding only takes effect at the next
	 * glLinkProgram.
	 */
	public static native void glBindAttribLocation_JNI(int program, int index, byte[] name);
	@Override
	public void glBindAttribLocation(int program, int index, byte[] name) {
		glBindAttribLocation_JNI(program, index, name);
	}
	/**
	 * Compile status and log are read through glGetShaderiv and glGetShaderInfoLog.
	 */
	public static native void glCompileShader_JNI(int shader);
	@Override
	public void glCompileShader(int shader) {
		glCompileShader_JNI(shader);
	}
	/**
	 * Deletion is deferred while the program is in use.
	 */
	public static native void glDeleteProgram_JNI(int program);
	@Override
	public void glDeleteProgram(int program) {
		glDeleteProgram_JNI(program);
	}
	public static native void glDeleteShader_JNI(int shader);	
	@Override
	public void glDeleteShader(int shader) {
		glDeleteShader_JNI(shader);		
	}
	public static native void glDetachShader_JNI(int program, int shader);
	@Override
	public void glDetachShader(int program, int shader) {
		glDetachShader_JNI(program, shader);
	}
	/**
	 * length, size and type are one-element output arrays, and bufSize caps how many name bytes
	 * are written.
	 */
	public static native void glGetActiveAttrib_JNI(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name);
	@Override
	public void glGetActiveAttrib(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name) {
		glGetActiveAttrib_JNI(program, index, bufSize, length, size, type, name);
	}
	public static native void glGetActiveUniform_JNI(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name);
	@Override
	public void glGetActiveUniform(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name) {
		glGetActiveUniform_JNI(program, index, bufSize, length, size, type, name);
	}
	/**
	 * Up to maxCount shader names go into obj, and count[0] receives how many were returned.
	 */
	public static native void glGetAttachedShaders_JNI(int program, int maxCount, int[] count, int[] obj);
	@Override
	public void glGetAttachedShaders(int program, int maxCount, int[] count, int[] obj) {
		glGetAttachedShaders_JNI(program,maxCount, count, obj);
	}
	/**
	 * Returns -1 when name is not an active attribute of the linked program.
	 */
	public static native int glGetAttribLocation_JNI(int program, byte[] name);
	@Override
	public int glGetAttribLocation(int program, byte[] name) {
		return glGetAttribLocation_JNI(program, name);		
	}
	public static native void glGetProgramiv_JNI(int program, int pname, int[] params);
	@Override
	public void glGetProgramiv(int program, int pname, int[] params) {
		glGetProgramiv_JNI(program, pname, params);
	}
	/**
	 * bufSize limits the bytes written into infoLog. length[0] receives the count written.
	 */
	public static native void glGetProgramInfoLog_JNI(int program, int bufSize, int[] length, byte[] infoLog);
	@Override
	public void glGetProgramInfoLog(int program, int bufSize, int[] length, byte[] infoLog) {
		glGetProgramInfoLog_JNI(program, bufSize,length, infoLog);
	}
	public static native void glGetShaderiv_JNI(int shader, int pname, int[] params);
	@Override
	public void glGetShaderiv(int shader, int pname, int[] params) {
		glGetShaderiv_JNI(shader, pname, params);
	}
	public static native void glGetShaderInfoLog_JNI(int shader, int bufSize, int[] length, byte[] infoLog);
	@Override
	public void glGetShaderInfoLog(int shader, int bufSize, int[] length, byte[] infoLog) {
		glGetShaderInfoLog_JNI(shader, bufSize,length, infoLog);
	}
	public static native void glGetShaderSource_JNI(int shader, int bufSize, int[] length, byte[] source);
	@Override
	public void glGetShaderSource(int shader, int bufSize, int[] length, byte[] source) {
		glGetShaderSource_JNI(shader, bufSize,length,source);
	}
	/**
	 * Returns -1 for names that are not active uniforms. Uniform calls with -1 are silently
	 * ignored in OpenGL.
	 */
	public static native int glGetUniformLocation_JNI(int program, byte[] name);
	@Override
	public int glGetUniformLocation(int program, byte[] name) {
		return glGetUniformLocation_JNI(program, name);
	}
	public static native void glGetUniformfv_JNI(int program, int location, float[] params);
	@Override
	public void glGetUniformfv(int program, int location, float[] params) {
		glGetUniformfv_JNI(program, location, params);
	}
	public static native void glGetUniformiv_JNI(int program, int location, int[] params);
	@Override
	public void glGetUniformiv(int program, int location, int[] params) {
		glGetUniformiv_JNI(program, location, params);
	}
	public static native void glGetVertexAttribdv_JNI(int index, int pname, double[] params);
	@Override
	public void glGetVertexAttribdv(int index, int pname, double[] params) {
		glGetVertexAttribdv_JNI(index, pname, params);
	}
	public static native void glGetVertexAttribfv_JNI(int index, int pname, float[] params);
	@Override
	public void glGetVertexAttribfv(int index, int pname, float[] params) {
		glGetVertexAttribfv_JNI(index, pname, params);
	}
	public static native void glGetVertexAttribiv_JNI(int index, int pname, int[] params);
	@Override
	public void glGetVertexAttribiv(int index, int pname, int[] params) {
		glGetVertexAttribiv_JNI(index, pname, params);
	}
	/**
	 * One inner byte array per returned pointer.
	 */
	public static native void glGetVertexAttribPointerv_JNI(int index, int pname, byte[][] pointer);
	@Override
	public void glGetVertexAttribPointerv(int index, int pname, byte[][] pointer) {
		glGetVertexAttribPointerv_JNI(index, pname, pointer);
	}
	public static native boolean glIsProgram_JNI(int program);
	@Override
	public boolean glIsProgram(int program) {
		return glIsProgram_JNI(program);
	}
	public static native boolean glIsShader_JNI(int shader);
	@Override
	public boolean glIsShader(int shader) {
		return glIsShader_JNI(shader);
	}
	/**
	 * Link status comes back through glGetProgramiv, and uniform locations are valid only after a
	 * successful link.
	 */
	public static native void glLinkProgram_JNI(int program);
	@Override
	public void glLinkProgram(int program) {
		glLinkProgram_JNI(program);
	}
	/**
	 * count and length travel alongside a single byte array holding the source text.
	 */
	public static native void glShaderSource_JNI(int shader, int count, byte[] string, int[] length);
	@Override
	public void glShaderSource(int shader, int count, byte[] string, int[] length) {
		glShaderSource_JNI(shader, count, string, length);
	}
	/**
	 * 0 stops using any program, and the pipeline falls back to fixed function.
	 */
	public static native void glUseProgram_JNI(int program);	
	@Override
	public void glUseProgram(int program) {
		glUseProgram_JNI(program);
	}
	/**
	 * Applies to the program currently in use, at a location from glGetUniformLocation.
	 */
	public static native void glUniform1f_JNI(int location, float v0);
	@Override
	public void glUniform1f(int location, float v0) {
		glUniform1f_JNI(location, v0);		
	}
	public static native void glUniform2f_JNI(int location, float v0, float v1);
	@Override
	public void glUniform2f(int location, float v0, float v1) {
		glUniform2f_JNI(location, v0,v1);
	}
	public static native void glUniform3f_JNI(int location, float v0, float v1, float v2);
	@Override
	public void glUniform3f(int location, float v0, float v1, float v2) {
		glUniform3f_JNI(location, v0,v1,v2);
	}
	public static native void glUniform4f_JNI(int location, float v0, float v1, float v2, float v3);
	@Override
	public void glUniform4f(int location, float v0, float v1, float v2, float v3) {
		glUniform4f_JNI(location, v0,v1,v2,v3);
	}
	public static native void glUniform1i_JNI(int location, int v0);
	@Override
	public void glUniform1i(int location, int v0) {
		glUniform1i_JNI(location, v0);		
	}
	public static native void glUniform2i_JNI(int location, int v0, int v1);
	@Override
	public void glUniform2i(int location, int v0, int v1) {
		glUniform2i_JNI(location, v0,v1);
	}
	public static native void glUniform3i_JNI(int location, int v0, int v1, int v2);
	@Override
	public void glUniform3i(int location, int v0, int v1, int v2) {
		glUniform3i_JNI(location, v0,v1,v2);
	}
	public static native void glUniform4i_JNI(int location, int v0, int v1, int v2, int v3);
	@Override
	public void glUniform4i(int location, int v0, int v1, int v2, int v3) {
		glUniform4i_JNI(location, v0,v1,v2,v3);	
	}
	/**
	 * count is the number of elements, not floats. A 3-component vector with count 2 reads 6
	 * floats.
	 */
	public static native void glUniform1fv_JNI(int location, int count, float[] value);
	@Override
	public void glUniform1fv(int location, int count, float[] value) {
		glUniform1fv_JNI(location, count, value);
	}
	public static native void glUniform2fv_JNI(int location, int count, float[] value);
	@Override
	public void glUniform2fv(int location, int count, float[] value) {
		glUniform2fv_JNI(location, count, value);
	}
	public static native void glUniform3fv_JNI(int location, int count, float[] value);
	@Override
	public void glUniform3fv(int location, int count, float[] value) {
		glUniform3fv_JNI(location, count, value);
	}
	public static native void glUniform4fv_JNI(int location, int count, float[] value);
	@Override
	public void glUniform4fv(int location, int count, float[] value) {
		glUniform4fv_JNI(location, count, value);		
	}
	public static native void glUniform1iv_JNI(int location, int count, int[] value);
	@Override
	public void glUniform1iv(int location, int count, int[] value) {
		glUniform1iv_JNI(location, count, value);
	}
	public static native void glUniform2iv_JNI(int location, int count, int[] value);
	@Override
	public void glUniform2iv(int location, int count, int[] value) {
		glUniform2iv_JNI(location, count, value);
	}
	public static native void glUniform3iv_JNI(int location, int count, int[] value);
	@Override
	public void glUniform3iv(int location, int count, int[] value) {
		glUniform3iv_JNI(location, count, value);
	}
	public static native void glUniform4iv_JNI(int location, int count, int[] value);
	@Override
	public void glUniform4iv(int location, int count, int[] value) {
		glUniform4iv_JNI(location, count, value);
	}
	/**
	 * transpose is a byte rather than a boolean. A 4-by-4 matrix with count 2 reads 32 floats.
	 */
	public static native void glUniformMatrix2fv_JNI(int location, int count, byte transpose, float[] value);
	@Override
	public void glUniformMatrix2fv(int location, int count, byte transpose, float[] value) {
		glUniformMatrix2fv_JNI(location, count, transpose, value);
	}
	/**
	 * Each 3-by-3 matrix reads 9 floats per count.
	 */
	public static native void glUniformMatrix3fv_JNI(int location, int count, byte transpose, float[] value);


   public void glUniformMatrix3fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix3fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix4fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix4fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4fv_JNI(location, count, transpose, value);
   }

   /**
    * Checks whether the program could run with current state. The result is read through
    * glGetProgramiv.
    */
   public static native void glValidateProgram_JNI(int program);

   public void glValidateProgram(int program)
   {
      glValidateProgram_JNI(program);
   }

   /**
    * Sets a generic attribute when no array is enabled for index. The remaining components default
    * to 0, 0, 1.
    */
   public static native void glVertexAttrib1d_JNI(int index, double x);

   public void glVertexAttrib1d(int index, double x)
   {
      glVertexAttrib1d_JNI(index, x);
   }

   public static native void glVertexAttrib1f_JNI(int index, float x);

   public void glVertexAttrib1f(int index, float x)
   {
      glVertexAttrib1f_JNI(index, x);
   }

   public static native void glVertexAttrib1s_JNI(int index, short x);

   public void glVertexAttrib1s(int index, short x)
   {
      glVertexAttrib1s_JNI(index, x);
   }

   public static native void glVertexAttrib2dv_JNI(int index, double[] v);

   public void glVertexAttrib2dv(int index, double[] v)
   {
      glVertexAttrib2dv_JNI(index, v);
   }

   public static native void glVertexAttrib2fv_JNI(int index, float[] v);

   public void glVertexAttrib2fv(int index, float[] v)
   {
      glVertexAttrib2fv_JNI(index, v);
   }

   public static native void glVertexAttrib2sv_JNI(int index, short[] v);

   public void glVertexAttrib2sv(int index, short[] v)
   {
      glVertexAttrib2sv_JNI(index, v);
   }

   public static native void glVertexAttrib3dv_JNI(int index, double[] v);

   public void glVertexAttrib3dv(int index, double[] v)
   {
      glVertexAttrib3dv_JNI(index, v);
   }

   public static native void glVertexAttrib3fv_JNI(int index, float[] v);

   public void glVertexAttrib3fv(int index, float[] v)
   {
      glVertexAttrib3fv_JNI(index, v);
   }

   public static native void glVertexAttrib3sv_JNI(int index, short[] v);

   public void glVertexAttrib3sv(int index, short[] v)
   {
      glVertexAttrib3sv_JNI(index, v);
   }

   /**
    * N forms normalize, so signed byte 127 becomes 1.0.
    */
   public static native void glVertexAttrib4Nbv_JNI(int index, byte[] v);

   public void glVertexAttrib4Nbv(int index, byte[] v)
   {
      glVertexAttrib4Nbv_JNI(index, v);
   }

   public static native void glVertexAttrib4Niv_JNI(int index, int[] v);

   public void glVertexAttrib4Niv(int index, int[] v)
   {
      glVertexAttrib4Niv_JNI(index, v);
   }

   public static native void glVertexAttrib4Nsv_JNI(int index, short[] v);

   public void glVertexAttrib4Nsv(int index, short[] v)
   {
      glVertexAttrib4Nsv_JNI(index, v);
   }

   /**
    * Unsigned normalized bytes. (byte)0xFF, shown as -1, becomes 1.0.
    */
   public static native void glVertexAttrib4Nubv_JNI(int index, byte[] v);

   public void glVertexAttrib4Nubv(int index, byte[] v)
   {
      glVertexAttrib4Nubv_JNI(index, v);
   }

   public static native void glVertexAttrib4Nuiv_JNI(int index, int[] v);

   public void glVertexAttrib4Nuiv(int index, int[] v)
   {
      glVertexAttrib4Nuiv_JNI(index, v);
   }

   public static native void glVertexAttrib4Nusv_JNI(int index, short[] v);

   public void glVertexAttrib4Nusv(int index, short[] v)
   {
      glVertexAttrib4Nusv_JNI(index, v);
   }

   public static native void glVertexAttrib4bv_JNI(int index, byte[] v);

   public void glVertexAttrib4bv(int index, byte[] v)
   {
      glVertexAttrib4bv_JNI(index, v);
   }

   public static native void glVertexAttrib4dv_JNI(int index, double[] v);

   public void glVertexAttrib4dv(int index, double[] v)
   {
      glVertexAttrib4dv_JNI(index, v);
   }

   public static native void glVertexAttrib4fv_JNI(int index, float[] v);

   public void glVertexAttrib4fv(int index, float[] v)
   {
      glVertexAttrib4fv_JNI(index, v);
   }

   public static native void glVertexAttrib4iv_JNI(int index, int[] v);

   public void glVertexAttrib4iv(int index, int[] v)
   {
      glVertexAttrib4iv_JNI(index, v);
   }

   public static native void glVertexAttrib4sv_JNI(int index, short[] v);

   public void glVertexAttrib4sv(int index, short[] v)
   {
      glVertexAttrib4sv_JNI(index, v);
   }

   public static native void glVertexAttrib4ubv_JNI(int index, byte[] v);

   public void glVertexAttrib4ubv(int index, byte[] v)
   {
      glVertexAttrib4ubv_JNI(index, v);
   }

   public static native void glVertexAttrib4uiv_JNI(int index, int[] v);

   public void glVertexAttrib4uiv(int index, int[] v)
   {
      glVertexAttrib4uiv_JNI(index, v);
   }

   public static native void glVertexAttrib4usv_JNI(int index, short[] v);

   public void glVertexAttrib4usv(int index, short[] v)
   {
      glVertexAttrib4usv_JNI(index, v);
   }

   /**
    * Unlike the ARB variant, which takes a byte array, this form takes only an int offset. In
    * OpenGL such an offset is measured from the start of the buffer bound to the array buffer
    * target.
    */
   public static native void glVertexAttribPointer_JNI(int index, int size, int type, byte normalized, int stride, int offset);

   public void glVertexAttribPointer(int index, int size, int type, byte normalized, int stride, int offset)
   {
      glVertexAttribPointer_JNI(index, size, type, normalized, stride, offset);
   }

   /**
    * Two columns of three rows, so each matrix reads 6 floats per count.
    */
   public static native void glUniformMatrix2x3fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix2x3fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix2x3fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix3x2fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix3x2fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix3x2fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix2x4fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix2x4fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix2x4fv_JNI(location, count, transpose, value);
   }

   /**
    * Four columns of two rows, 8 floats per matrix.
    */
   public static native void glUniformMatrix4x2fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix4x2fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4x2fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix3x4fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix3x4fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix3x4fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix4x3fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix4x3fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4x3fv_JNI(location, count, transpose, value);
   }

   /**
    * Per-draw-buffer version of glColorMask, where index picks the buffer.
    */
   public static native void glColorMaski_JNI(int index, boolean r, boolean g, boolean b, boolean a);

   public void glColorMaski(int index, boolean r, boolean g, boolean b, boolean a)
   {
      glColorMaski_JNI(index, r, g, b, a);
   }

   public static native void glGetBooleani_v_JNI(int target, int index, boolean[] data);

   public void glGetBooleani_v(int target, int index, boolean[] data)
   {
      glGetBooleani_v_JNI(target, index, data);
   }

   public static native void glGetIntegeri_v_JNI(int target, int index, int[] data);

   public void glGetIntegeri_v(int target, int index, int[] data)
   {
      glGetIntegeri_v_JNI(target, index, data);
   }

   /**
    * Enables capability target for indexed state entry index only.
    */
   public static native void glEnablei_JNI(int target, int index);

   public void glEnablei(int target, int index)
   {
      glEnablei_JNI(target, index);
   }

   public static native void glDisablei_JNI(int target, int index);

   public void glDisablei(int target, int index)
   {
      glDisablei_JNI(target, index);
   }

   public static native boolean glIsEnabledi_JNI(int target, int index);

   public boolean glIsEnabledi(int target, int index)
   {
      return glIsEnabledi_JNI(target, index);
   }

   /**
    * Pairs with glEndTransformFeedback. Primitives drawn between the two must match primitiveMode.
    */
   public static native void glBeginTransformFeedback_JNI(int primitiveMode);

   public void glBeginTransformFeedback(int primitiveMode)
   {
      glBeginTransformFeedback_JNI(primitiveMode);
   }

   public static native void glEndTransformFeedback_JNI();

   public void glEndTransformFeedback()
   {
      glEndTransformFeedback_JNI();
   }

   /**
    * off and size are long byte values. The range has to lie within the buffer.
    */
   public static native void glBindBufferRange_JNI(int target, int index, int buffer, long off, long size);

   public void glBindBufferRange(int target, int index, int buffer, long off, long size)
   {
      glBindBufferRange_JNI(target, index, buffer, off, size);
   }

   public static native void glBindBufferBase_JNI(int target, int index, int buffer);

   public void glBindBufferBase(int target, int index, int buffer)
   {
      glBindBufferBase_JNI(target, index, buffer);
   }

   /**
    * One inner byte array per varying name. count should equal the number of arrays, which is not
    * checked here.
    */
   public static native void glTransformFeedbackVaryings_JNI(int program, int count, byte[][] varyings, int bufferMode);

   public void glTransformFeedbackVaryings(int program, int count, byte[][] varyings, int bufferMode)
   {
      glTransformFeedbackVaryings_JNI(program, count, varyings, bufferMode);
   }

   public static native void glGetTransformFeedbackVarying_JNI(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name);

   public void glGetTransformFeedbackVarying(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name)
   {
      glGetTransformFeedbackVarying_JNI(program, index, bufSize, length, size, type, name);
   }

   public static native void glClampColor_JNI(int target, int clamp);

   public void glClampColor(int target, int clamp)
   {
      glClampColor_JNI(target, clamp);
   }

   /**
    * Drawing until glEndConditionalRender depends on the result of query id.
    */
   public static native void glBeginConditionalRender_JNI(int id, int mode);

   public void glBeginConditionalRender(int id, int mode)
   {
      glBeginConditionalRender_JNI(id, mode);
   }

   public static native void glEndConditionalRender_JNI();

   public void glEndConditionalRender()
   {
      glEndConditionalRender_JNI();
   }

   /**
    * Integer attributes are not converted to float or normalized. This form takes the data as a
    * byte array.
    */
   public static native void glVertexAttribIPointer_JNI(int index, int size, int type, int stride, byte[] pointer);

   public void glVertexAttribIPointer(int index, int size, int type, int stride, byte[] pointer)
   {
      glVertexAttribIPointer_JNI(index, size, type, stride, pointer);
   }

   public static native void glGetVertexAttribIiv_JNI(int index, int pname, int[] params);

   public void glGetVertexAttribIiv(int index, int pname, int[] params)
   {
      glGetVertexAttribIiv_JNI(index, pname, params);
   }

   public static native void glGetVertexAttribIuiv_JNI(int index, int pname, int[] params);

   public void glGetVertexAttribIuiv(int index, int pname, int[] params)
   {
      glGetVertexAttribIuiv_JNI(index, pname, params);
   }

   /**
    * The value stays an integer in the shader, unlike glVertexAttrib1*.
    */
   public static native void glVertexAttribI1i_JNI(int index, int x);

   public void glVertexAttribI1i(int index, int x)
   {
      glVertexAttribI1i_JNI(index, x);
   }

   public static native void glVertexAttribI2i_JNI(int index, int x, int y);

   public void glVertexAttribI2i(int index, int x, int y)
   {
      glVertexAttribI2i_JNI(index, x, y);
   }

   public static native void glVertexAttribI3i_JNI(int index, int x, int y, int z);

   public void glVertexAttribI3i(int index, int x, int y, int z)
   {
      glVertexAttribI3i_JNI(index, x, y, z);
   }

   public static native void glVertexAttribI4i_JNI(int index, int x, int y, int z, int w);

   public void glVertexAttribI4i(int index, int x, int y, int z, int w)
   {
      glVertexAttribI4i_JNI(index, x, y, z, w);
   }

   /**
    * The unsigned forms use Java ints bit for bit, so -1 means the maximum unsigned value.
    */
   public static native void glVertexAttribI1ui_JNI(int index, int x);

   public void glVertexAttribI1ui(int index, int x)
   {
      glVertexAttribI1ui_JNI(index, x);
   }

   public static native void glVertexAttribI2ui_JNI(int index, int x, int y);

   public void glVertexAttribI2ui(int index, int x, int y)
   {
      glVertexAttribI2ui_JNI(index, x, y);
   }

   public static native void glVertexAttribI3ui_JNI(int index, int x, int y, int z);

   public void glVertexAttribI3ui(int index, int x, int y, int z)
   {
      glVertexAttribI3ui_JNI(index, x, y, z);
   }

   public static native void glVertexAttribI4ui_JNI(int index, int x, int y, int z, int w);

   public void glVertexAttribI4ui(int index, int x, int y, int z, int w)
   {
      glVertexAttribI4ui_JNI(index, x, y, z, w);
   }

   public static native void glVertexAttribI1iv_JNI(int index, int[] v);

   public void glVertexAttribI1iv(int index, int[] v)
   {
      glVertexAttribI1iv_JNI(index, v);
   }

   public static native void glVertexAttribI2iv_JNI(int index, int[] v);

   public void glVertexAttribI2iv(int index, int[] v)
   {
      glVertexAttribI2iv_JNI(index, v);
   }

   public static native void glVertexAttribI3iv_JNI(int index, int[] v);

   public void glVertexAttribI3iv(int index, int[] v)
   {
      glVertexAttribI3iv_JNI(index, v);
   }

   public static native void glVertexAttribI4iv_JNI(int index, int[] v);

   public void glVertexAttribI4iv(int index, int[] v)
   {
      glVertexAttribI4iv_JNI(index, v);
   }

   public static native void glVertexAttribI1uiv_JNI(int index, int[] v);

   public void glVertexAttribI1uiv(int index, int[] v)
   {
      glVertexAttribI1uiv_JNI(index, v);
   }

   public static native void glVertexAttribI2uiv_JNI(int index, int[] v);

   public void glVertexAttribI2uiv(int index, int[] v)
   {
      glVertexAttribI2uiv_JNI(index, v);
   }

   public static native void glVertexAttribI3uiv_JNI(int index, int[] v);

   public void glVertexAttribI3uiv(int index, int[] v)
   {
      glVertexAttribI3uiv_JNI(index, v);
   }

   public static native void glVertexAttribI4uiv_JNI(int index, int[] v);

   public void glVertexAttribI4uiv(int index, int[] v)
   {
      glVertexAttribI4uiv_JNI(index, v);
   }

   public static native void glVertexAttribI4bv_JNI(int index, byte[] v);

   public void glVertexAttribI4bv(int index, byte[] v)
   {
      glVertexAttribI4bv_JNI(index, v);
   }

   public static native void glVertexAttribI4sv_JNI(int index, short[] v);

   public void glVertexAttribI4sv(int index, short[] v)
   {
      glVertexAttribI4sv_JNI(index, v);
   }

   public static native void glVertexAttribI4ubv_JNI(int index, byte[] v);

   public void glVertexAttribI4ubv(int index, byte[] v)
   {
      glVertexAttribI4ubv_JNI(index, v);
   }

   public static native void glVertexAttribI4usv_JNI(int index, short[] v);

   public void glVertexAttribI4usv(int index, short[] v)
   {
      glVertexAttribI4usv_JNI(index, v);
   }

   public static native void glGetUniformuiv_JNI(int program, int location, int[] params);

   public void glGetUniformuiv(int program, int location, int[] params)
   {
      glGetUniformuiv_JNI(program, location, params);
   }

   /**
    * Takes effect at the next link, like glBindAttribLocation.
    */
   public static native void glBindFragDataLocation_JNI(int program, int color, byte[] name);

   public void glBindFragDataLocation(int program, int color, byte[] name)
   {
      glBindFragDataLocation_JNI(program, color, name);
   }

   /**
    * Returns -1 when name is not a fragment output of the linked program.
    */
   public static native int glGetFragDataLocation_JNI(int program, byte[] name);

   public int glGetFragDataLocation(int program, byte[] name)
   {
      return glGetFragDataLocation_JNI(program, name);
   }

   /**
    * Unsigned uniforms carry Java int bits unchanged.
    */
   public static native void glUniform1ui_JNI(int location, int v0);

   public void glUniform1ui(int location, int v0)
   {
      glUniform1ui_JNI(location, v0);
   }

   public static native void glUniform2ui_JNI(int location, int v0, int v1);

   public void glUniform2ui(int location, int v0, int v1)
   {
      glUniform2ui_JNI(location, v0, v1);
   }

   public static native void glUniform3ui_JNI(int location, int v0, int v1, int v2);

   public void glUniform3ui(int location, int v0, int v1, int v2)
   {
      glUniform3ui_JNI(location, v0, v1, v2);
   }

   public static native void glUniform4ui_JNI(int location, int v0, int v1, int v2, int v3);

   public void glUniform4ui(int location, int v0, int v1, int v2, int v3)
   {
      glUniform4ui_JNI(location, v0, v1, v2, v3);
   }

   public static native void glUniform1uiv_JNI(int location, int count, int[] value);

   public void glUniform1uiv(int location, int count, int[] value)
   {
      glUniform1uiv_JNI(location, count, value);
   }

   public static native void glUniform2uiv_JNI(int location, int count, int[] value);

   public void glUniform2uiv(int location, int count, int[] value)
   {
      glUniform2uiv_JNI(location, count, value);
   }

   public static native void glUniform3uiv_JNI(int location, int count, int[] value);

   public void glUniform3uiv(int location, int count, int[] value)
   {
      glUniform3uiv_JNI(location, count, value);
   }

   public static native void glUniform4uiv_JNI(int location, int count, int[] value);

   public void glUniform4uiv(int location, int count, int[] value)
   {
      glUniform4uiv_JNI(location, count, value);
   }

   /**
    * Integer border colors and similar values are passed without conversion to float.
    */
   public static native void glTexParameterIiv_JNI(int target, int pname, int[] params);

   public void glTexParameterIiv(int target, int pname, int[] params)
   {
      glTexParameterIiv_JNI(target, pname, params);
   }

   public static native void glTexParameterIuiv_JNI(int target, int pname, int[] params);

   public void glTexParameterIuiv(int target, int pname, int[] params)
   {
      glTexParameterIuiv_JNI(target, pname, params);
   }

   public static native void glGetTexParameterIiv_JNI(int target, int pname, int[] params);

   public void glGetTexParameterIiv(int target, int pname, int[] params)
   {
      glGetTexParameterIiv_JNI(target, pname, params);
   }

   public static native void glGetTexParameterIuiv_JNI(int target, int pname, int[] params);

   public void glGetTexParameterIuiv(int target, int pname, int[] params)
   {
      glGetTexParameterIuiv_JNI(target, pname, params);
   }

   /**
    * buffer selects color, depth or stencil, and drawbuffer picks which one. glClearBufferfi
    * further down clears depth and stencil together.
    */
   public static native void glClearBufferiv_JNI(int buffer, int drawbuffer, int[] value);

   public void glClearBufferiv(int buffer, int drawbuffer, int[] value)
   {
      glClearBufferiv_JNI(buffer, drawbuffer, value);
   }

   public static native void glClearBufferuiv_JNI(int buffer, int drawbuffer, int[] value);

   public void glClearBufferuiv(int buffer, int drawbuffer, int[] value)
   {
      glClearBufferuiv_JNI(buffer, drawbuffer, value);
   }

   public static native void glClearBufferfv_JNI(int buffer, int drawbuffer, float[] value);

   public void glClearBufferfv(int buffer, int drawbuffer, float[] value)
   {
      glClearBufferfv_JNI(buffer, drawbuffer, value);
   }

   public static native void glClearBufferfi_JNI(int buffer, int drawbuffer, float d, int stencil);

   public void glClearBufferfi(int buffer, int drawbuffer, float d, int stencil)
   {
      glClearBufferfi_JNI(buffer, drawbuffer, d, stencil);
   }

   /**
    * Draws primcount copies, and shaders tell them apart by an instance index running from 0 to
    * primcount - 1.
    */
   public static native void glDrawArraysInstanced_JNI(int mode, int first, int count, int primcount);

   public void glDrawArraysInstanced(int mode, int first, int count, int primcount)
   {
      glDrawArraysInstanced_JNI(mode, first, count, primcount);
   }

   /**
    * Same index rules as glDrawElements, repeated primcount times.
    */
   public static native void glDrawElementsInstanced_JNI(int mode, int count, int type, byte[] indices, int primcount);

   public void glDrawElementsInstanced(int mode, int count, int type, byte[] indices, int primcount)
   {
      glDrawElementsInstanced_JNI(mode, count, type, indices, primcount);
   }

   /**
    * Makes the data of buffer readable as a texture in internalformat.
    */
   public static native void glTexBuffer_JNI(int target, int internalformat, int buffer);

   public void glTexBuffer(int target, int internalformat, int buffer)
   {
      glTexBuffer_JNI(target, internalformat, buffer);
   }

   /**
    * Drawing restarts a primitive whenever this index value appears, once primitive restart is
    * enabled.
    */
   public static native void glPrimitiveRestartIndex_JNI(int index);


	@Override
	public void glPrimitiveRestartIndex(int index)
	{
		glPrimitiveRestartIndex_JNI(index);
	}

	/**
	 * 64-bit results arrive in a long array.
	 */
	native public static void glGetInteger64i_v_JNI(int target, int index, long[] data);
	
	@Override
	public void glGetInteger64i_v(int target, int index, long[] data)
	{
		glGetInteger64i_v_JNI(target, index, data);
	}


	native public static void glGetBufferParameteri64v_JNI(int target, int pname, long[] params);
	
	@Override
	public void glGetBufferParameteri64v(int target, int pname, long[] params)
	{
		glGetBufferParameteri64v_JNI(target, pname, params);
	}

	native public static void glFramebufferTexture_JNI(int target, int attachment, int texture, int level);
	
	@Override
	public void glFramebufferTexture(int target, int attachment, int texture, int level)
	{
		glFramebufferTexture_JNI(target, attachment, texture, level);
	}


	/**
	 * Divisor 0 advances the attribute per vertex, and divisor 2 advances it once every two
	 * instances.
	 */
	native public static void glVertexAttribDivisor_JNI(int index, int divisor);
	
	@Override
	public void glVertexAttribDivisor(int index, int divisor)
	{
		glVertexAttribDivisor_JNI(index, divisor);
	}
	
	
	/**
	 * value 1.0 asks for per-sample shading, while 0 leaves it per fragment.
	 */
	native public static void glMinSampleShading_JNI(float value);
	
	@Override
	public void glMinSampleShading(float value)
	{
		glMinSampleShading_JNI(value);
	}


	/**
	 * Per-buffer blend equation, where buf indexes the draw buffers.
	 */
	native public static void glBlendEquationi_JNI(int buf, int mode);
	
	@Override
	public void glBlendEquationi(int buf, int mode)
	{
		glBlendEquationi_JNI(buf, mode);
	}

	native public static void glBlendEquationSeparatei_JNI(int buf, int modeRGB, int modeAlpha);
	
	@Override
	public void glBlendEquationSeparatei(int buf, int modeRGB, int modeAlpha)
	{
		glBlendEquationSeparatei_JNI(buf, modeRGB, modeAlpha);
	}


	/**
	 * Per-buffer version of glBlendFunc.
	 */
	native public static void glBlendFunci_JNI(int buf, int src, int dst);
	
	@Override
	public void glBlendFunci(int buf, int src, int dst)
	{
		glBlendFunci_JNI(buf, src, dst);
	}

	native public static void glBlendFuncSeparatei_JNI(int buf, int srcRGB, int dstRGB,
			int srcAlpha, int dstAlpha);
		
	@Override
	public void glBlendFuncSeparatei(int buf, int srcRGB, int dstRGB, int srcAlpha, int dstAlpha)
	{
		glBlendFuncSeparatei_JNI(buf, srcRGB, dstRGB, srcAlpha, dstAlpha);
	}


	native public static boolean glIsRenderbuffer_JNI(int renderbuffer);
	
	@Override
	public boolean glIsRenderbuffer(int renderbuffer)
	{
		return glIsRenderbuffer_JNI(renderbuffer);
	}



	/**
	 * Renderbuffer 0 unbinds. Storage calls act on the bound one.
	 */
	native public static void glBindRenderbuffer_JNI(int target, int renderbuffer);
	
	@Override
	public void glBindRenderbuffer(int target, int renderbuffer)
	{
		glBindRenderbuffer_JNI(target, renderbuffer);
	}


	/**
	 * n names are read from renderbuffers, and Java does not check that n fits the array.
	 */
	native public static void glDeleteRenderbuffers_JNI(int n, int[] renderbuffers);
	
	@Override
	public void glDeleteRenderbuffers(int n, int[] renderbuffers)
	{
		glDeleteRenderbuffers_JNI(n, renderbuffers);
	}


	native public static void glGenRenderbuffers_JNI(int n, int[] renderbuffers);
	
	@Override
	public void glGenRenderbuffers(int n, int[] renderbuffers)
	{
		glGenRenderbuffers_JNI(n, renderbuffers);
	}


	/**
	 * Allocates w-by-h storage for the bound renderbuffer and discards its old contents.
	 */
	native public static void glRenderbufferStorage_JNI(int target, int internalformat, int w, int h);
	
	@Override
	public void glRenderbufferStorage(int target, int internalformat, int w, int h)
	{
		glRenderbufferStorage_JNI(target, internalformat, w, h);
	}


	native public static void glGetRenderbufferParameteriv_JNI(int target, int pname, int[] params);
	
	@Override
	public void glGetRenderbufferParameteriv(int target, int pname, int[] params)
	{
		glGetRenderbufferParameteriv_JNI(target, pname, params);
	}


	native public static boolean glIsFramebuffer_JNI(int framebuffer);
	
	@Override
	public boolean glIsFramebuffer(int framebuffer)
	{
		return glIsFramebuffer_JNI(framebuffer);
	}


	/**
	 * Framebuffer 0 returns drawing to the default framebuffer.
	 */
	native public static void glBindFramebuffer_JNI(int target, int framebuffer);
	
	@Override
	public void glBindFramebuffer(int target, int framebuffer)
	{
		glBindFramebuffer_JNI(target, framebuffer);
	}


	native public static void glDeleteFramebuffers_JNI(int n, int[] framebuffers);
	
	@Override
	public void glDeleteFramebuffers(int n, int[] framebuffers)
	{
		glDeleteFramebuffers_JNI(n, framebuffers);
	}


	native public static void glGenFramebuffers_JNI(int n, int[] framebuffers);
	
	@Override
	public void glGenFramebuffers(int n, int[] framebuffers)
	{
		glGenFramebuffers_JNI(n, framebuffers);
	}


	/**
	 * Returns a completeness enum. Drawing into an incomplete framebuffer is an OpenGL error.
	 */
	native public static int glCheckFramebufferStatus_JNI(int target);
	
	@Override
	public int glCheckFramebufferStatus(int target)
	{
		return glCheckFramebufferStatus_JNI(target);
	}


	native public static void glFramebufferTexture1D_JNI(int target, int attachment, int textarget, int texture,
			 int level);
	
	@Override
	public void glFramebufferTexture1D(int target, int attachment, int textarget, int texture, int level)
	{
		glFramebufferTexture1D_JNI(target, attachment, textarget, texture, level);
	}


	/**
	 * Attaches one level of a 2D texture, or a cube face chosen by textarget.
	 */
	native public static void glFramebufferTexture2D_JNI(int target, int attachment, int textarget, int texture,
			int level);
	
	@Override
	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level)
	{
		glFramebufferTexture2D_JNI(target, attachment, textarget, texture, level);
	}


	/**
	 * zoff picks the slice of a 3D texture to attach.
	 */
	native public static void glFramebufferTexture3D_JNI(int target, int attachment, int textarget, int texture,
			int level, int zoff);
	
	@Override
	public void glFramebufferTexture3D(int target, int attachment, int textarget, int texture, int level, int zoff)
	{
		glFramebufferTexture3D_JNI(target, attachment, textarget, texture, level, zoff);
	}


	/**
	 * Attaches a renderbuffer as color, depth or stencil storage.
	 */
	native public static void glFramebufferRenderbuffer_JNI(int target, int attachment, int renderbuffertarget, int renderbuffer);
	
	@Override
	public void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer)
	{
		glFramebufferRenderbuffer_JNI(target, attachment, renderbuffertarget, renderbuffer);
	}


	native public static void glGetFramebufferAttachmentParameteriv_JNI(int target, int attachment, int pname, int[] params);
	
	@Override
	public void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, int[] params)
	{
		glGetFramebufferAttachmentParameteriv_JNI(target, attachment, pname, params);
	}


	/**
	 * Builds all smaller levels from the base level of the bound texture.
	 */
	native public static void glGenerateMipmap_JNI(int target);
	
	@Override
	public void glGenerateMipmap(int target)
	{
		glGenerateMipmap_JNI(target);
	}


	/**
	 * Each rectangle is given by two corners. Differing sizes scale the copy and filter picks the
	 * sampling, while mask selects color, depth and stencil.
	 */
	native public static void glBlitFramebuffer_JNI(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter);
	
	@Override
	public void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter)
	{
		glBlitFramebuffer_JNI(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
	}


	/**
	 * samples asks for multisampled storage. Resolving needs glBlitFramebuffer into a
	 * single-sample target.
	 */
	native public static void glRenderbufferStorageMultisample_JNI(int target, int samples, int internalformat, int w, int h);
	
	@Override
	public void glRenderbufferStorageMultisample(int target, int samples, int internalformat, int w, int h)
	{
		glRenderbufferStorageMultisample_JNI(target, samples, internalformat, w, h);
	}

	/**
	 * Attaches one layer of an array or 3D texture.
	 */
	native public static void glFramebufferTextureLayer_JNI(int target, int attachment, int texture, int level, int layer);
	
	@Override
	public void glFramebufferTextureLayer(int target, int attachment, int texture, int level, int layer)
	{
		glFramebufferTextureLayer_JNI(target, attachment, texture, level, layer);
	}

	/**
	 * ARB-suffixed forms mirror the core glVertexAttrib* methods above and go to their own native
	 * twins.
	 */
	native public static void glVertexAttrib1dARB_JNI(int index, double x);
	
	@Override
	public void glVertexAttrib1dARB(int index, double x)
	{
		glVertexAttrib1dARB_JNI(index, x);
	}


	native public static void glVertexAttrib1dvARB_JNI(int index, double[] v);
	
	@Override
	public void glVertexAttrib1dvARB(int index, double[] v)
	{
		glVertexAttrib1dvARB_JNI(index, v);
	}

	native public static void glVertexAttrib1fARB_JNI(int index, float x);
	
	@Override
	public void glVertexAttrib1fARB(int index, float x)
	{
		glVertexAttrib1fARB_JNI(index, x);
	}


	native public static void glVertexAttrib1fvARB_JNI(int index, float[] v);
	
	@Override
	public void glVertexAttrib1fvARB(int index, float[] v)
	{
		glVertexAttrib1fvARB_JNI(index, v);
	}


	native public static void glVertexAttrib1sARB_JNI(int index, short x);
	
	@Override
	public void glVertexAttrib1sARB(int index, short x)
	{
		glVertexAttrib1sARB_JNI(index, x);
	}

	native public static void glVertexAttrib1svARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib1svARB(int index, short[] v)
	{
		glVertexAttrib1svARB_JNI(index, v);
	}


	native public static void glVertexAttrib2dARB_JNI(int index, double x, double y);
	
	@Override
	public void glVertexAttrib2dARB(int index, double x, double y)
	{
		glVertexAttrib2dARB_JNI(index, x, y);
	}


	native public static void glVertexAttrib2dvARB_JNI(int index, double[] v);
	
	@Override
	public void glVertexAttrib2dvARB(int index, double[] v)
	{
		glVertexAttrib2dvARB_JNI(index, v);
	}


	native public static void glVertexAttrib2fARB_JNI(int index, float x, float y);
	
	@Override
	public void glVertexAttrib2fARB(int index, float x, float y)
	{
		glVertexAttrib2fARB_JNI(index, x, y);
	}


	native public static void glVertexAttrib2fvARB_JNI(int index, float[] v);
	
	@Override
	public void glVertexAttrib2fvARB(int index, float[] v)
	{
		glVertexAttrib2fvARB_JNI(index, v);
	}


	native public static void glVertexAttrib2sARB_JNI(int index, short x, short y);
	
	@Override
	public void glVertexAttrib2sARB(int index, short x, short y)
	{
		glVertexAttrib2sARB_JNI(index, x, y);
	}


	native public static void glVertexAttrib2svARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib2svARB(int index, short[] v)
	{
		glVertexAttrib2svARB_JNI(index, v);
	}


	native public static void glVertexAttrib3dARB_JNI(int index, double x, double y, double z);
	
	@Override
	public void glVertexAttrib3dARB(int index, double x, double y, double z)
	{
		glVertexAttrib3dARB_JNI(index, x, y, z);
	}


	native public static void glVertexAttrib3dvARB_JNI(int index, double[] v);
	
	@Override
	public void glVertexAttrib3dvARB(int index, double[] v)
	{
		glVertexAttrib3dvARB_JNI(index, v);
	}


	native public static void glVertexAttrib3fARB_JNI(int index, float x, float y, float z);
	
	@Override
	public void glVertexAttrib3fARB(int index, float x, float y, float z)
	{
		glVertexAttrib3fARB_JNI(index, x, y, z);
	}


	native public static void glVertexAttrib3fvARB_JNI(int index, float[] v);
	
	@Override
	public void glVertexAttrib3fvARB(int index, float[] v)
	{
		glVertexAttrib3fvARB_JNI(index, v);
	}


	native public static void glVertexAttrib3sARB_JNI(int index, short x, short y, short z);
	
	@Override
	public void glVertexAttrib3sARB(int index, short x, short y, short z)
	{
		glVertexAttrib3sARB_JNI(index, x, y, z);
	}


	native public static void glVertexAttrib3svARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib3svARB(int index, short[] v)
	{
		glVertexAttrib3svARB_JNI(index, v);
	}


	native public static void glVertexAttrib4NbvARB_JNI(int index, byte[] v);
	
	@Override
	public void glVertexAttrib4NbvARB(int index, byte[] v)
	{
		glVertexAttrib4NbvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4NivARB_JNI(int index, int[] v);
	
	@Override
	public void glVertexAttrib4NivARB(int index, int[] v)
	{
		glVertexAttrib4NivARB_JNI(index, v);
	}


	native public static void glVertexAttrib4NsvARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib4NsvARB(int index, short[] v)
	{
		glVertexAttrib4NsvARB_JNI(index, v);
	}


	/**
	 * The four bytes are treated as unsigned and normalized, so (byte)-1 gives 1.0 in every
	 * component.
	 */
	native public static void glVertexAttrib4NubARB_JNI(int index, byte x, byte y, byte z, byte w);
	
	@Override
	public void glVertexAttrib4NubARB(int index, byte x, byte y, byte z, byte w)
	{
		glVertexAttrib4NubARB_JNI(index, x, y, z, w);
	}


	native public static void glVertexAttrib4NubvARB_JNI(int index, byte[] v);
	
	@Override
	public void glVertexAttrib4NubvARB(int index, byte[] v)
	{
		glVertexAttrib4NubvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4NuivARB_JNI(int index, int[] v);
	
	@Override
	public void glVertexAttrib4NuivARB(int index, int[] v)
	{
		glVertexAttrib4NuivARB_JNI(index, v);
	}


	native public static void glVertexAttrib4NusvARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib4NusvARB(int index, short[] v)
	{
		glVertexAttrib4NusvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4bvARB_JNI(int index, byte[] v);
	
	@Override
	public void glVertexAttrib4bvARB(int index, byte[] v)
	{
		glVertexAttrib4bvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4dARB_JNI(int index, double x, double y, double z, double w);
	
	@Override
	public void glVertexAttrib4dARB(int index, double x, double y, double z, double w)
	{
		glVertexAttrib4dARB_JNI(index, x, y, z, w);
	}


	native public static void glVertexAttrib4dvARB_JNI(int index, double[] v);
	
	@Override
	public void glVertexAttrib4dvARB(int index, double[] v)
	{
		glVertexAttrib4dvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4fARB_JNI(int index, float x, float y, float z, float w);
	
	@Override
	public void glVertexAttrib4fARB(int index, float x, float y, float z, float w)
	{
		glVertexAttrib4fARB_JNI(index, x, y, z, w);
	}


	native public static void glVertexAttrib4fvARB_JNI(int index, float[] v);
	
	@Override
	public void glVertexAttrib4fvARB(int index, float[] v)
	{
		glVertexAttrib4fvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4ivARB_JNI(int index, int[] v);
	
	@Override
	public void glVertexAttrib4ivARB(int index, int[] v)
	{
		glVertexAttrib4ivARB_JNI(index, v);
	}


	native public static void glVertexAttrib4sARB_JNI(int index, short x, short y, short z, short w);
	
	@Override
	public void glVertexAttrib4sARB(int index, short x, short y, short z, short w)
	{
		glVertexAttrib4sARB_JNI(index, x, y, z, w);
	}


	native public static void glVertexAttrib4svARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib4svARB(int index, short[] v)
	{
		glVertexAttrib4svARB_JNI(index, v);
	}


	native public static void glVertexAttrib4ubvARB_JNI(int index, byte[] v);
	
	@Override
	public void glVertexAttrib4ubvARB(int index, byte[] v)
	{
		glVertexAttrib4ubvARB_JNI(index, v);
	}


	native public static void glVertexAttrib4uivARB_JNI(int index, int[] v);
	
	@Override
	public void glVertexAttrib4uivARB(int index, int[] v)
	{
		glVertexAttrib4uivARB_JNI(index, v);
	}


	native public static void glVertexAttrib4usvARB_JNI(int index, short[] v);
	
	@Override
	public void glVertexAttrib4usvARB(int index, short[] v)
	{
		glVertexAttrib4usvARB_JNI(index, v);
	}


	/**
	 * Takes the attribute data as a byte array. normalized is a byte used as a flag.
	 */
	native public static void glVertexAttribPointerARB_JNI(int index, int size,
			int type, byte normalized, int stride, byte[] pointer);
	
	@Override
	public void glVertexAttribPointerARB(int index, int size, int type, byte normalized, int stride, byte[] pointer)
	{
		glVertexAttribPointerARB_JNI(index, size, type, normalized, stride, pointer);
	}


	/**
	 * Enables the generic attribute array at index, so glVertexAttribPointerARB's data is used in
	 * draws.
	 */
	native public static void glEnableVertexAttribArrayARB_JNI(int index);
	
	@Override
	public void glEnableVertexAttribArrayARB(int index)
	{
		glEnableVertexAttribArrayARB_JNI(index);
	}


	native public static void glDisableVertexAttribArrayARB_JNI(int index);
	
	@Override
	public void glDisableVertexAttribArrayARB(int index)
	{
		glDisableVertexAttribArrayARB_JNI(index);
	}


	/**
	 * len bytes of string are the program text for target. format names its encoding.
	 */
	native public static void glProgramStringARB_JNI(int target, int format, int len, byte[] string);
	
	@Override
	public void glProgramStringARB(int target, int format, int len, byte[] string)
	{
		glProgramStringARB_JNI(target, format, len, string);
	}


	/**
	 * Program 0 selects the default program of target.
	 */
	native public static void glBindProgramARB_JNI(int target, int program);
	
	@Override
	public void glBindProgramARB(int target, int program)
	{
		glBindProgramARB_JNI(target, program);
	}


	native public static void glDeleteProgramsARB_JNI(int n, int[] programs);
	
	@Override
	public void glDeleteProgramsARB(int n, int[] programs)
	{
		glDeleteProgramsARB_JNI(n, programs);
	}


	native public static void glGenProgramsARB_JNI(int n, int[] programs);
	
	@Override
	public void glGenProgramsARB(int n, int[] programs)
	{
		glGenProgramsARB_JNI(n, programs);
	}


	/**
	 * Environment parameters are shared by every program of a target. The local ones below belong
	 * to the bound program only.
	 */
	native public static void glProgramEnvParameter4dARB_JNI(int target, int index,
			double x, double y, double z, double w);
	
	@Override
	public void glProgramEnvParameter4dARB(int target, int index, double x, double y, double z, double w)
	{
		glProgramEnvParameter4dARB_JNI(target, index, x, y, z, w);
		
	}


	/**
	 * params needs four doubles.
	 */
	native public static void glProgramEnvParameter4dvARB_JNI(int target, int index,
			double[] params);
	
	@Override
	public void glProgramEnvParameter4dvARB(int target, int index, double[] params)
	{
		glProgramEnvParameter4dvARB_JNI(target, index, params);
		
	}


	native public static void glProgramEnvParameter4fARB_JNI(int target, int index,
			float x, float y, float z, float w);
	
	@Override
	public void glProgramEnvParameter4fARB(int target, int index, float x, float y, float z, float w)
	{
		glProgramEnvParameter4fARB_JNI(target, index, x, y, z, w);
		
	}


	native public static void glProgramEnvParameter4fvARB_JNI(int target, int index,
			float[] params);
	
	@Override
	public void glProgramEnvParameter4fvARB(int target, int index, float[] params)
	{
		glProgramEnvParameter4fvARB_JNI(target, index, params);
		
	}


	/**
	 * Local parameters apply to the program bound at target.
	 */
	native public static void glProgramLocalParameter4dARB_JNI(int target, int index,
			double x, double y, double z, double w);
	
	@Override
	public void glProgramLocalParameter4dARB(int target, int index, double x, double y, double z, double w)
	{
		glProgramLocalParameter4dARB_JNI(target, index, x, y, z, w);
		
	}


	native public static void glProgramLocalParameter4dvARB_JNI(int target, int index,
			double[] params);
	
	@Override
	public void glProgramLocalParameter4dvARB(int target, int index, double[] params)
	{
		glProgramLocalParameter4dvARB_JNI(target, index, params);
		
	}


	native public static void glProgramLocalParameter4fARB_JNI(int target, int index,
			float x, float y, float z, float w);
	
	@Override
	public void glProgramLocalParameter4fARB(int target, int index, float x, float y, float z, float w)
	{
		glProgramLocalParameter4fARB_JNI(target, index, x, y, z, w);
		
	}


	native public static void glProgramLocalParameter4fvARB_JNI(int target, int index,
			float[] params);
	
	@Override
	public void glProgramLocalParameter4fvARB(int target, int index, float[] params)
	{
		glProgramLocalParameter4fvARB_JNI(target, index, params);
		
	}


	/**
	 * Reads four doubles back into params.
	 */
	native public static void glGetProgramEnvParameterdvARB_JNI(int target, int index,
			double[] params);
	
	@Override
	public void glGetProgramEnvParameterdvARB(int target, int index, double[] params)
	{
		glGetProgramEnvParameterdvARB_JNI(target, index, params);
		
	}


	native public static void glGetProgramEnvParameterfvARB_JNI(int target, int index,
			float[] params);
	
	@Override
	public void glGetProgramEnvParameterfvARB(int target, int index, float[] params)
	{
		glGetProgramEnvParameterfvARB_JNI(target, index, params);
		
	}


	native public static void glGetProgramLocalParameterdvARB_JNI(int target, int index,
			double[] params);
	
	@Override
	public void glGetProgramLocalParameterdvARB(int target, int index, double[] params)
	{
		glGetProgramLocalParameterdvARB_JNI(target, index, params);
		
	}


	native public static void glGetProgramLocalParameterfvARB_JNI(int target, int index,
			float[] params);
	
	@Override
	public void glGetProgramLocalParameterfvARB(int target, int index, float[] params)
	{
		glGetProgramLocalParameterfvARB_JNI(target, index, params);
		
	}


	/**
	 * Reads program-level values such as instruction counts.
	 */
	native public static void glGetProgramivARB_JNI(int target, int pname, int[] params);
	
	@Override
	public void glGetProgramivARB(int target, int pname, int[] params)
	{
		glGetProgramivARB_JNI(target, pname, params);
	}

	

	/**
	 * string needs room for the whole program text, whose length glGetProgramivARB reports.
	 */
	public static native void glGetProgramStringARB_JNI(int target, int pname, byte[] string);

	@Override
	public void glGetProgramStringARB(int target, int pname, byte[] string) 
	{
		glGetProgramStringARB_JNI(target, pname, string);
	}


	public static native void 	glGetVertexAttribdvARB_JNI(int index, int pname, double[] params);

	@Override
	public void glGetVertexAttribdvARB(int index, int pname, double[] params)
	{
		glGetVertexAttribdvARB_JNI(index, pname, params);
	} 

	public static native void 	glGetVertexAttribfvARB_JNI(int index, int pname, float[] params);
      
	@Override
	public void glGetVertexAttribfvARB(int index, int pname, float[] params)
	{
		glGetVertexAttribfvARB_JNI(index, pname, params);
	}
	
	public static native void 	glGetVertexAttribivARB_JNI(int index, int pname, int[] params);
      
	@Override
	public void glGetVertexAttribivARB(int index, int pname, int[] params)
	{
		glGetVertexAttribivARB_JNI(index, pname, params);
	}
	
	/**
	 * pointer is a byte array here, unlike the byte-array-of-arrays form of the core query.
	 */
	public static native void 	glGetVertexAttribPointervARB_JNI(int index, int pname, byte[] pointer);
    
	@Override
	public void glGetVertexAttribPointervARB(int index, int pname, byte[] pointer)
	{
		glGetVertexAttribPointervARB_JNI(index, pname, pointer);
	}
	
	public static native boolean 	glIsProgramARB_JNI(int program);

	@Override
	public boolean glIsProgramARB(int program) 
	{	
		return glIsProgramARB_JNI(program);
	}

	/**
	 * Selects which face later stencil calls apply to, for two-sided stencil.
	 */
	public static native void 	glActiveStencilFaceEXT_JNI(int face);

	@Override
	public void glActiveStencilFaceEXT(int face) 
	{		
		glActiveStencilFaceEXT_JNI(face);
	}

	/**
	 * The ARB object model uses int handles for both shaders and programs.
	 */
	public static native void 	glDeleteObjectARB_JNI(int obj);

	@Override
	public void glDeleteObjectARB(int obj) 
	{
		glDeleteObjectARB_JNI(obj);
	}

	/**
	 * Returns the handle selected by pname, such as the program object in use.
	 */
	public static native int glGetHandleARB_JNI(int pname);

	@Override
	public int glGetHandleARB(int pname) 
	{
		return glGetHandleARB_JNI(pname);
	}

	public static native void 	glDetachObjectARB_JNI(int containerObj, int attachedObj);

	@Override
	public void glDetachObjectARB(int containerObj, int attachedObj) 
	{
		glDetachObjectARB_JNI(containerObj, attachedObj);
	}

	/**
	 * Returns a new shader handle. 0 signals failure.
	 */
	public static native int 	glCreateShaderObjectARB_JNI(int shaderType);

	@Override
	public int glCreateShaderObjectARB(int shaderType) 
	{
		return glCreateShaderObjectARB_JNI(shaderType);
	}

	/**
	 * Same parameter shape as the core glShaderSource.
	 */
	public static native void 	glShaderSourceARB_JNI(int shaderObj, int count, byte[] string, int[] length);
    
	@Override
	public void glShaderSourceARB(int shaderObj, int count, byte[] string, int[] length) 
	{		
		glShaderSourceARB_JNI(shaderObj, count, string, length);
	}

	public static native void 	glCompileShaderARB_JNI(int shaderObj);

	@Override
	public void glCompileShaderARB(int shaderObj) 
	{
		glCompileShaderARB_JNI(shaderObj);
	}

	/**
	 * Returns a new program handle. Shaders are attached next, then the program is linked.
	 */
	public static native int 	glCreateProgramObjectARB_JNI();

	@Override
	public int glCreateProgramObjectARB() 
	{
		return glCreateProgramObjectARB_JNI();
	}

	/**
	 * Order in this model is create, attach, link, then use.
	 */
	public static native void 	glAttachObjectARB_JNI(int containerObj, int obj);
    
	@Override
	public void glAttachObjectARB(int containerObj, int obj) 
	{
		glAttachObjectARB_JNI(containerObj, obj);
	}

	public static native void 	glLinkProgramARB_JNI(int programObj);

	@Override
	public void glLinkProgramARB(int programObj) 
	{		
		glLinkProgramARB_JNI(programObj);
	}

	/**
	 * Handle 0 returns to fixed-function processing.
	 */
	public static native void 	glUseProgramObjectARB_JNI(int programObj);

	@Override
	public void glUseProgramObjectARB(int programObj) 
	{		
		glUseProgramObjectARB_JNI(programObj);
	}

	public static native void 	glValidateProgramARB_JNI(int programObj);

	@Override
	public void glValidateProgramARB(int programObj) 
	{		
		glValidateProgramARB_JNI(programObj);
	}

	/**
	 * Applies to the program set by glUseProgramObjectARB.
	 */
	public static native void 	glUniform1fARB_JNI(int location, float v0);

	@Override
	public void glUniform1fARB(int location, float v0) 
	{
		glUniform1fARB_JNI(location, v0);
	}

	public static native void 	glUniform2fARB_JNI(int location, float v0, float v1);

	@Override
	public void glUniform2fARB(int location, float v0, float v1) 
	{
		glUniform2fARB_JNI(location, v0, v1);
	}

	public static native void 	glUniform3fARB_JNI(int location, float v0, float v1, float v2);

	@Override
	public void glUniform3fARB(int location, float v0, float v1, float v2) 
	{
		glUniform3fARB_JNI(location, v0, v1, v2);
	}

	public static native void 	glUniform4fARB_JNI(int location, float v0, float v1, float v2, float v3);

	@Override
	public void glUniform4fARB(int location, float v0, float v1, float v2, float v3) 
	{
		glUniform4fARB_JNI(location, v0, v1, v2, v3);
	}

	public static native void 	glUniform1iARB_JNI(int location, int v0);
   
	@Override
	public void glUniform1iARB(int location, int v0) 
	{
		glUniform1iARB_JNI(location, v0);
	}

	public static native void 	glUniform2iARB_JNI(int location, int v0, int v1);

	@Override
	public void glUniform2iARB(int location, int v0, int v1) 
	{
		glUniform2iARB_JNI(location, v0, v1);
	}

	public static native void 	glUniform3iARB_JNI(int location, int v0, int v1, int v2);

	@Override
	public void glUniform3iARB(int location, int v0, int v1, int v2) 
	{
		glUniform3iARB_JNI(location, v0, v1, v2);
	}

	public static native void 	glUniform4iARB_JNI(int location, int v0, int v1, int v2, int v3);

	@Override
	public void glUniform4iARB(int location, int v0, int v1, int v2, int v3) 
	{
		glUniform4iARB_JNI(location, v0, v1, v2, v3);
	}

	/**
	 * A single-component vector with count 4 reads 4 floats.
	 */
	public static native void 	glUniform1fvARB_JNI(int location, int count, float[] value);
    
	@Override
	public void glUniform1fvARB(int location, int count, float[] value) 
	{
		glUniform1fvARB_JNI(location, count, value);
	}

	public static native void 	glUniform2fvARB_JNI(int location, int count, float[] value);
   
	@Override
	public void glUniform2fvARB(int location, int count, float[] value) 
	{
		glUniform2fvARB_JNI(location, count, value);
	}

	public static native void 	glUniform3fvARB_JNI(int location, int count, float[] value);

	@Override
	public void glUniform3fvARB(int location, int count, float[] value) 
	{
		glUniform3fvARB_JNI(location, count, value);
	}

	public static native void glUniform4fvARB_JNI(int location, int count, float[] value);

	@Override
	public void glUniform4fvARB(int location, int count, float[] value) 
	{
		glUniform4fvARB_JNI(location, count, value);
	}

	public static native void 	glUniform1ivARB_JNI(int location, int count, int[] value);
    
	@Override
	public void glUniform1ivARB(int location, int count, int[] value) 
	{
		glUniform1ivARB_JNI(location, count, value);
	}

	public static native void 	glUniform2ivARB_JNI(int location, int count, int[] value);
   
	@Override
	public void glUniform2ivARB(int location, int count, int[] value) 
	{
		glUniform2ivARB_JNI(location, count, value);
	}

	public static native void 	glUniform3ivARB_JNI(int location, int count, int[] value);

	@Override
	public void glUniform3ivARB(int location, int count, int[] value) 
	{		
		glUniform3ivARB_JNI(location, count, value);
	}

	public static native void 	glUniform4ivARB_JNI(int location, int count, int[] value);

	@Override
	public void glUniform4ivARB(int location, int count, int[] value) 
	{
	   glUniform4ivARB_JNI(location, count, value);
	}

	/**
	 * transpose is a byte. A 2-by-2 matrix with count 3 reads 12 floats.
	 */
	public static native void 	glUniformMatrix2fvARB_JNI(int location, int count, byte transpose, float[] value);
    
	@Override
	public void glUniformMatrix2fvARB(int location, int count, byte transpose, float[] value) 
	{
		glUniformMatrix2fvARB_JNI(location, count, transpose, value);
	}

	public static native void 	glUniformMatrix3fvARB_JNI(int location, int count, byte transpose, float[] value);

	@Override
	public void glUniformMatrix3fvARB(int location, int count, byte transpose, float[] value) 
	{
		glUniformMatrix3fvARB_JNI(location, count, transpose, value);
	}

	public static native void 	glUniformMatrix4fvARB_JNI(int location, int count, byte transpose, float[] value);
    
	@Override
	public void glUniformMatrix4fvARB(int location, int count, byte transpose, float[] value) 
	{
		glUniformMatrix4fvARB_JNI(location, count, transpose, value);
	}

	/**
	 * Reads object parameters in float form, such as compile status.
	 */
	public static native void 	glGetObjectParameterfvARB_JNI(int obj, int pname, float[] params);

	@Override
	public void glGetObjectParameterfvARB(int obj, int pname, float[] params) 
	{
		glGetObjectParameterfvARB_JNI(obj, pname, params);
	}

	public static native void 	glGetObjectParameterivARB_JNI(int obj, int pname, int[] params);

	@Override
	public void glGetObjectParameterivARB(int obj, int pname, int[] params) 
	{
		glGetObjectParameterivARB_JNI(obj, pname, params);
	}

	/**
	 * maxLength bounds the bytes written, and length[0] receives the count.
	 */
	public static native void 	glGetInfoLogARB_JNI(int obj, int maxLength, int[] length, byte[] infoLog);

	@Override
	public void glGetInfoLogARB(int obj, int maxLength, int[] length, byte[] infoLog) 
	{
		glGetInfoLogARB_JNI(obj, maxLength, length, infoLog);
	}

	/**
	 * Fills obj with at most maxCount handles and count[0] with the number returned.
	 */
	public static native void 	glGetAttachedObjectsARB_JNI(int containerObj, int maxCount, int[] count, int[] obj);

	@Override
	public void glGetAttachedObjectsARB(int containerObj, int maxCount, int[] count, int[] obj) 
	{
		glGetAttachedObjectsARB_JNI(containerObj, maxCount, count, obj);
	}

	/**
	 * Returns -1 when name is not an active uniform.
	 */
	public static native int 		glGetUniformLocationARB_JNI(int programObj, byte[] name);

	@Override
	public int glGetUniformLocationARB(int programObj, byte[] name) 
	{
		return glGetUniformLocationARB_JNI(programObj, name);
	}

	/**
	 * Same output-array pattern as the core glGetActiveUniform.
	 */
	public static native void 	glGetActiveUniformARB_JNI(int programObj, int index, int maxLength, int[] length, int[] size, int[] type, byte[] name);
    
	@Override
	public void glGetActiveUniformARB(int programObj, int index, int maxLength, int[] length, int[] size, int[] type, byte[] name) 
	{
		glGetActiveUniformARB_JNI(programObj, index, maxLength, length, size, type, name);
	}

	public static native void 	glGetUniformfvARB_JNI(int programObj, int location, float[] params);
  
	@Override
	public void glGetUniformfvARB(int programObj, int location, float[] params)
	{
		glGetUniformfvARB_JNI(programObj, location, params);
	}

	public static native void 	glGetUniformivARB_JNI(int programObj, int location, int[] params);
   
	@Override
	public void glGetUniformivARB(int programObj, int location, int[] params) 
	{
		glGetUniformivARB_JNI(programObj, location, params);
	}

	/**
	 * source receives up to maxLength bytes.
	 */
	public static native void 	glGetShaderSourceARB_JNI(int obj, int maxLength, int[] length, byte[] source);
    
	@Override
	public void glGetShaderSourceARB(int obj, int maxLength, int[] length, byte[] source) 
	{
		glGetShaderSourceARB_JNI(obj, maxLength, length, source);
	}

	/**
	 * points holds n pairs of values, 2n floats, describing the detail-texture curve.
	 */
	public static native void 	glDetailTexFuncSGIS_JNI(int target, int n, float[] points);
  
	@Override
	public void glDetailTexFuncSGIS(int target, int n, float[] points) 
	{
		glDetailTexFuncSGIS_JNI(target, n, points);
	}

	public static native void 	glGetDetailTexFuncSGIS_JNI(int target, float[] points);
    
	@Override
	public void glGetDetailTexFuncSGIS(int target, float[] points) 
	{
		glGetDetailTexFuncSGIS_JNI(target, points);
	}

	/**
	 * Sets a program parameter before linking, for example geometry-shader limits.
	 */
	public static native void 	glProgramParameteriARB_JNI(int program, int pname, int value);

	@Override
	public void glProgramParameteriARB(int program, int pname, int value) 
	{
		glProgramParameteriARB_JNI(program, pname, value);
	}

	/**
	 * ARB form of framebuffer attachment for a whole level.
	 */
	public static native void 	glFramebufferTextureARB_JNI(int target, int attachment, int texture, int level);

	@Override
	public void glFramebufferTextureARB(int target, int attachment, int texture, int level) 
	{
		glFramebufferTextureARB_JNI(target, attachment, texture, level);
	}

	public static native void 	glFramebufferTextureLayerARB_JNI(int target, int attachment, int texture, int level, int layer);

	@Override
	public void glFramebufferTextureLayerARB(int target, int attachment, int texture, int level, int layer) 
	{
		glFramebufferTextureLayerARB_JNI(target, attachment, texture, level, layer);
	}

	/**
	 * face picks one side of a cube-map texture to attach.
	 */
	public static native void 	glFramebufferTextureFaceARB_JNI(int target, int attachment, int texture, int level, int face);

	@Override
	public void glFramebufferTextureFaceARB(int target, int attachment, int texture, int level, int face) 
	{
		glFramebufferTextureFaceARB_JNI(target, attachment, texture, level, face);
	}


	/**
	 * ARB counterpart of glPointParameterf.
	 */
	public static native void 	glPointParameterfARB_JNI(int pname, float param);

	@Override
	public void glPointParameterfARB(int pname, float param) 
	{
		glPointParameterfARB_JNI(pname, param);
	}

	public static native void 	glPointParameterfvARB_JNI(int pname, float[] params);

	@Override
	public void glPointParameterfvARB(int pname, float[] params) {
		glPointParameterfvARB_JNI(pname, params);
	}

	/**
	 * Integer point parameter, NV form.
	 */
	public static native void 	glPointParameteriNV_JNI(int pname, int param);

	@Override
	public void glPointParameteriNV(int pname, int param) {
		glPointParameteriNV_JNI(pname, param);
	}

	public static native void 	glPointParameterivNV_JNI(int pname, int[] params);

	@Override
	public void glPointParameterivNV(int pname, int[] params) {
		glPointParameterivNV_JNI(pname, params);
	}

	/**
	 * EXT form with the same meaning as glPolygonOffset.
	 */
	public static native void 	glPolygonOffsetEXT_JNI(float factor, float bias);

	@Override
	public void glPolygonOffsetEXT(float factor, float bias) 
	{
		glPolygonOffsetEXT_JNI(factor, bias);
	}

	/**
	 * Restarts the current primitive immediately, without needing a restart index.
	 */
	public static native void 	glPrimitiveRestartNV_JNI();

	@Override
	public void glPrimitiveRestartNV() {
		glPrimitiveRestartNV_JNI();
	}

	/**
	 * Native twin that no method in this class calls. Its wrapper goes through
	 * glPrimitiveRestartIndex instead.
	 */
	public static native void 	glPrimitiveRestartIndexNV_JNI(int index);
   
	/**
	 * Routes through the instance method glPrimitiveRestartIndex and so ends in
	 * glPrimitiveRestartIndex_JNI. A subclass that overrides glPrimitiveRestartIndex also changes
	 * this method.
	 */
	@Override
	public void glPrimitiveRestartIndexNV(int index) {
		glPrimitiveRestartIndex(index);
	}

	/**
	 * EXT form of glProgramParameteriARB.
	 */
	public static native void 	glProgramParameteriEXT_JNI(int program, int pname, int value);
    
	
	@Override
	public void glProgramParameteriEXT(int program, int pname, int value) 
	{	
		glProgramParameteriEXT_JNI(program, pname, value);
		
	}

	/**
	 * points holds n pairs, 2n floats, for the sharpen curve.
	 */
	public static native void 	glSharpenTexFuncSGIS_JNI(int target, int n, float[] points);

	@Override
	public void glSharpenTexFuncSGIS(int target, int n, float[] points) 
	{
		glSharpenTexFuncSGIS_JNI(target, n, points);
	}

	public static native void 	glGetSharpenTexFuncSGIS_JNI(int target, float[] points);

	
	@Override
	public void glGetSharpenTexFuncSGIS(int target, float[] points) 
	{
		glGetSharpenTexFuncSGIS_JNI(target, points);
	}

	/**
	 * Sets front and back functions in one call, sharing ref and mask.
	 */
	public static native void 	glStencilFuncSeparateATI_JNI(int frontfunc, int backfunc, int ref, int mask);

	@Override
	public void glStencilFuncSeparateATI(int frontfunc, int backfunc, int ref, int mask) 
	{
		glStencilFuncSeparateATI_JNI(frontfunc, backfunc, ref, mask);
	}

	/**
	 * weights receives the filter's sample weights for filter.
	 */
	public static native void 	glGetTexFilterFuncSGIS_JNI(int target, int filter, float[] weights);
    
	@Override
	public void glGetTexFilterFuncSGIS(int target, int filter, float[] weights) 
	{		
		glGetTexFilterFuncSGIS_JNI(target, filter, weights);
	}

	/**
	 * Reads n weights from the array.
	 */
	public static native void 	glTexFilterFuncSGIS_JNI(int target, int filter, int n, float[] weights);
    
	@Override
	public void glTexFilterFuncSGIS(int target, int filter, int n, float[] weights) 
	{
		glTexFilterFuncSGIS_JNI(target, filter, n, weights);
	}

	/**
	 * binary and format have to come from glGetProgramBinary. len is the byte count to read.
	 */
	public static native void 	glProgramBinary_JNI(int program, int format, byte[] binary, int len);

	@Override
	public void glProgramBinary(int program, int format, byte[] binary, int len) 
	{
		glProgramBinary_JNI(program, format, binary, len);
	}

	/**
	 * len[0] and format[0] receive the size and format of the binary written into buf, and size
	 * limits buf.
	 */
	public static native void 	glGetProgramBinary_JNI(int program, int size, int[] len, int[] format, byte[] buf);

	@Override
	public void glGetProgramBinary(int program, int size, int[] len, int[] format, byte[] buf) 
	{
		glGetProgramBinary_JNI(program, size, len, format, buf);
	}

	/**
	 * 0 unbinds. Attribute pointer and enable calls made while an array is bound are recorded in
	 * it.
	 */
	public static native void 	glBindVertexArray_JNI(int array);

	@Override
	public void glBindVertexArray(int array) {
		glBindVertexArray_JNI(array);
	}

	/**
	 * n names read from arrays, with no Java-side length check.
	 */
	public static native void 	glDeleteVertexArrays_JNI(int n, int[] arrays);
   
	@Override
	public void glDeleteVertexArrays(int n, int[] arrays) {
		glDeleteVertexArrays_JNI(n, arrays);
	}

	public static native void 	glGenVertexArrays_JNI(int n, int[] arrays);

	@Override
	public void glGenVertexArrays(int n, int[] arrays) {
		glGenVertexArrays_JNI(n, arrays);
	}

	public static native boolean 	glIsVertexArray_JNI(int array);

	
	@Override
	public boolean glIsVertexArray(int array) {		
		return glIsVertexArray_JNI(array);
	}

	/**
	 * mode chooses first or last vertex as the source of flat-shaded values.
	 */
	public static native void 	glProvokingVertexEXT_JNI(int mode);
    
	@Override
	public void glProvokingVertexEXT(int mode) {
		glProvokingVertexEXT_JNI(mode);
	}

	/**
	 * Runs a vertex-state program with params as its input, four floats.
	 */
	public static native void 	glExecuteProgramNV_JNI(int target, int id, float[] params);
    
	@Override
	public void glExecuteProgramNV(int target, int id, float[] params) {
		glExecuteProgramNV_JNI(target, id, params);
	}

	public static native void 	glRequestResidentProgramsNV_JNI(int n, int[] programs);

	@Override
	public void glRequestResidentProgramsNV(int n, int[] programs) {
		glRequestResidentProgramsNV_JNI(n, programs);
	}

	/**
	 * len bytes of program are loaded as program id.
	 */
	public static native void 	glLoadProgramNV_JNI(int target, int id, int len, byte[] program);
   
	@Override
	public void glLoadProgramNV(int target, int id, int len, byte[] program) {
		glLoadProgramNV_JNI(target, id, len, program);
	}

	public static native void 	glProgramParameter4dvNV_JNI(int target, int index, double[] params);

	@Override
	public void glProgramParameter4dvNV(int target, int index, double[] params) {
		glProgramParameter4dvNV_JNI(target, index, params);
	}

	public static native void glProgramParameter4fvNV_JNI(int target, int index, float[] params);

	@Override
	public void glProgramParameter4fvNV(int target, int index, float[] params) {
		glProgramParameter4fvNV_JNI(target, index, params);
	}

	/**
	 * num consecutive parameters starting at index, 4 values each, so num 3 reads 12 doubles.
	 */
	public static native void 	glProgramParameters4dvNV_JNI(int target, int index, int num, double[] params);

	@Override
	public void glProgramParameters4dvNV(int target, int index, int num, double[] params) {
		glProgramParameters4dvNV_JNI(target, index, num, params);
	}

	public static native void 	glProgramParameters4fvNV_JNI(int target, int index, int num, float[] params);
   
	@Override
	public void glProgramParameters4fvNV(int target, int index, int num, float[] params) {
		glProgramParameters4fvNV_JNI(target, index, num, params);
	}

	/**
	 * Keeps four parameter registers starting at address in sync with the chosen matrix and
	 * transform.
	 */
	public static native void 	glTrackMatrixNV_JNI(int target, int address, int matrix, int transform);
    
	@Override
	public void glTrackMatrixNV(int target, int address, int matrix, int transform) {
		glTrackMatrixNV_JNI(target, address, matrix, transform);
	}

	/**
	 * Returns the combined answer and writes per-program flags into buf, which needs n bytes.
	 */
	public static native boolean 	glAreProgramsResidentNV_JNI(int n, int[] programs, byte[] buf);
   
	@Override
	public boolean glAreProgramsResidentNV(int n, int[] programs, byte[] buf) {
		return glAreProgramsResidentNV_JNI(n, programs, buf);
	}

	public static native void glGetProgramivNV_JNI(int id, int pname, int[] retval);

	@Override
	public void glGetProgramivNV(int id, int pname, int[] retval) {
		glGetProgramivNV_JNI(id, pname, retval);
	}

	public static native void 	glGetProgramStringNV_JNI(int id, int pname, byte[] program);

	@Override
	public void glGetProgramStringNV(int id, int pname, byte[] program) {
		glGetProgramStringNV_JNI(id, pname, program);
	}

	public static native void 	glGetTrackMatrixivNV_JNI(int target, int address, int pname, int[] params);
    
	@Override
	public void glGetTrackMatrixivNV(int target, int address, int pname, int[] params) {
		glGetTrackMatrixivNV_JNI(target, address, pname, params);
	}

	/**
	 * name is len raw bytes, and params carries four floats.
	 */
	public static native void glProgramNamedParameter4fvNV_JNI(int id, int len, byte[] name, float[] params);
    
	@Override
	public void glProgramNamedParameter4fvNV(int id, int len, byte[] name, float[] params) {
		glProgramNamedParameter4fvNV_JNI(id, len, name, params);
	}

	public static native void 	glProgramNamedParameter4dvNV_JNI(int id, int len, byte[] name, double[] params);
    
	@Override
	public void glProgramNamedParameter4dvNV(int id, int len, byte[] name, double[] params) {
		glProgramNamedParameter4dvNV_JNI(id, len, name, params);
	}

	public static native void 	glGetProgramNamedParameterfvNV_JNI(int id, int len, byte[] name, float[] params);
    
	@Override
	public void glGetProgramNamedParameterfvNV(int id, int len, byte[] name, float[] params) {
		glGetProgramNamedParameterfvNV_JNI(id, len, name, params);
	}

	public static native void 	glGetProgramNamedParameterdvNV_JNI(int id, int len, byte[] name, double[] params);
    
	@Override
	public void glGetProgramNamedParameterdvNV(int id, int len, byte[] name, double[] params) {
		glGetProgramNamedParameterdvNV_JNI(id, len, name, params);
	}

	/**
	 * Promises that elements first through first+size-1 stay unchanged until glUnlockArraysEXT, so
	 * the implementation can reuse them across draws.
	 */
	public static native void 	glLockArraysEXT_JNI(int first, int size);

	@Override
	public void glLockArraysEXT(int first, int size) {
		glLockArraysEXT_JNI(first, size);
	}

	public static native void 	glUnlockArraysEXT_JNI();
	
	@Override
	public void glUnlockArraysEXT() {
		glUnlockArraysEXT_JNI();
	}

}
