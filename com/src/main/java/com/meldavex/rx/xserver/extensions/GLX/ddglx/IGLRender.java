/*
 * Declares one abstract method per OpenGL entry point, grouped by GL version and then by
 * extension, for the GLX rendering code to call. Arguments arrive as Java primitives, arrays, NIO
 * Buffers with an offset, or a plain Object for pixel data whose element type is set by the format
 * and type arguments beside it. Query results come back through caller-supplied arrays that the
 * implementation fills, and only a few calls return a scalar such as a count, name or status. The
 * interface holds no state, and call order follows GL rules, such as glBegin before glEnd and
 * glNewList before glEndList.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.nio.Buffer;

import org.jetbrains.annotations.Nullable;

/**
 * Every method here is abstract with no default body, so an implementing class has to define each
 * one, including entry points it does not otherwise support.
 */
public interface IGLRender {
  /**
   * The op enum selects the accumulation-buffer operation, and value is the factor it applies.
   * With an accumulate op and value 0.25, four successive calls sum four frames, each weighted by
   * a quarter.
   */
  void glAccum(int op, float value);

  void glAlphaFunc(int func, float ref);

  /**
   * The count argument says how many names are read from textures, and residences receives one
   * byte per name. By GL rules a true result means every texture is resident and residences is
   * left untouched, so callers should only read residences after a false result.
   */
  boolean glAreTexturesResident(int count, int[] textures, byte[] residences);

  void glArrayElement(int index);

  void glBegin(int mode);

  void glBindTexture(int target, int texture);

  /**
   * The bitmap holds one bit per pixel, packed eight to a byte, and its rows follow the unpack
   * state set through glPixelStorei. With width 10 each row needs two bytes, and with an unpack
   * alignment of 4 the second row starts at byte 4.
   */
  void glBitmap(int width, int height, float xorig, float yorig,
                float xmove, float ymove, byte[] bitmap);

  void glBlendFunc(int sfactor, int dfactor);

  void glCallList(int list);

  /**
   * The type argument decides how the Object's elements are read, and n says how many are read.
   * Each element is added to the base from glListBase to form the list name, so base 100 with
   * elements {1, 2} calls lists 101 and 102.
   */
  void glCallLists(int n, int type, Object lists);

  void glClear(int mask);

  void glClearAccum(float red, float green, float blue, float alpha);

  void glClearColor(float red, float green, float blue, float alpha);

  /**
   * GL clamps depth into the range 0 to 1, so a value of 2.0 clears the depth buffer to 1.0.
   */
  void glClearDepth(double depth);

  void glClearIndex(float c);

  void glClearStencil(int s);

  /**
   * The equation holds four coefficients of a plane. GL transforms it by the inverse of the
   * modelview matrix current at the time of the call, so the plane stays fixed in eye space
   * afterwards.
   */
  void glClipPlane(int plane, double[] equation);

  /**
   * Each 3-component color call reads the first three entries of its array, and the 4-component
   * forms read four.
   */
  void glColor3bv(byte[] v);

  void glColor3dv(double[] v);

  void glColor3fv(float[] v);

  void glColor3iv(int[] v);

  void glColor3sv(short[] v);

  /**
   * The unsigned variants (ub, ui, us) still use Java's signed types, so a component byte of 0xFF
   * arrives as -1 but is taken as 255, which maps to full intensity 1.0.
   */
  void glColor3ubv(byte[] v);

  void glColor3uiv(int[] v);

  void glColor3usv(short[] v);

  void glColor4bv(byte[] v);

  void glColor4dv(double[] v);

  void glColor4fv(float[] v);

  void glColor4iv(int[] v);

  void glColor4sv(short[] v);

  void glColor4ubv(byte[] v);

  void glColor4uiv(int[] v);

  void glColor4usv(short[] v);

  void glColorMask(boolean red, boolean green, boolean blue, boolean alpha);

  void glColorMaterial(int face, int mode);

  /**
   * Data for each element starts at offset within pointer. A stride of 0 means tightly packed, so
   * size 4 with float type gives 16 bytes per element. In GL the array is read when a draw call
   * runs, not here, so its contents have to be in place by then.
   */
  void glColorPointer(int size, int type, int stride, Buffer pointer, int offset);

  void glCopyPixels(int x, int y, int width, int height, int type);

  void glCopyTexImage1D(int target, int level, int internalformat, int x, int y,
                        int width, int border);

  void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
                        int width, int height, int border);

  void glCopyTexSubImage1D(int target, int level, int xoffset, int x, int y, int width);

  void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
                           int width, int height);

  void glCullFace(int mode);

  void glDeleteLists(int list, int range);

  /**
   * The first n names in textures are deleted. GL ignores zeros and names that are not textures,
   * so duplicates or stale names do no harm.
   */
  void glDeleteTextures(int n, int[] textures);

  void glDepthFunc(int func);

  void glDepthMask(boolean flag);

  /**
   * Both values are clamped to 0..1 by GL. Giving zNear larger than zFar is allowed and inverts
   * the depth mapping.
   */
  void glDepthRange(double zNear, double zFar);

  void glDisable(int cap);

  void glDisableClientState(int array);

  /**
   * Draws from whichever arrays were enabled through glEnableClientState and described by the
   * pointer calls. The elements used are first through first + count - 1, so first 2 and count 3
   * uses elements 2, 3 and 4.
   */
  void glDrawArrays(int mode, int first, int count);

  void glDrawBuffer(int mode);

  /**
   * Indices come as raw bytes whose element width follows type. With an unsigned-short type and
   * count 6, the array has to hold at least 12 bytes.
   */
  void glDrawElements(int mode, int count, int type, byte[] indices);

  /**
   * The pixels Object is read as format and type describe, with row layout taken from the unpack
   * settings of glPixelStorei.
   */
  void glDrawPixels(int width, int height, int format, int type, Object pixels);

  void glEdgeFlag(boolean flag);

  /**
   * Works like the other pointer calls: flags start at offset in pointer, and a stride of 0 means
   * consecutive elements.
   */
  void glEdgeFlagPointer(int stride, Buffer pointer, int offset);

  void glEdgeFlagv(boolean[] flag);

  void glEnable(int cap);

  void glEnableClientState(int array);

  void glEnd();

  void glEndList();

  void glEvalCoord1d(double u);

  void glEvalCoord1f(float u);

  void glEvalCoord2d(double u, double v);

  void glEvalCoord2f(float u, float v);

  /**
   * This call evaluates the maps defined by glMap1d or glMap1f on the grid set by glMapGrid1d or
   * glMapGrid1f. Each step i gives u = u1 + i * (u2 - u1) / un, so with un 10, u1 0 and u2 1, step
   * 3 evaluates u = 0.3.
   */
  void glEvalMesh1(int mode, int i1, int i2);

  void glEvalMesh2(int mode, int i1, int i2, int j1, int j2);

  void glEvalPoint1(int i);

  void glEvalPoint2(int i, int j);

  /**
   * The buffer has to be given before glRenderMode switches to feedback mode. Values written there
   * are counted by the later glRenderMode call that leaves that mode.
   */
  void glFeedbackBuffer(int size, int type, Buffer buffer);

  void glFinish();

  void glFlush();

  void glFogf(int pname, float param);

  void glFogfv(int pname, float[] params);

  void glFogi(int pname, int param);

  void glFogiv(int pname, int[] params);

  void glFrontFace(int mode);

  void glFrustum(double left, double right, double bottom, double top,
                 double zNear, double zFar);

  /**
   * Returns the first of range consecutive unused list names, so a result of 5 with range 3
   * reserves 5, 6 and 7. GL returns 0 when range is 0 or no such block is free.
   */
  int glGenLists(int range);

  /**
   * Writes n new names into textures, so the array has to hold at least n entries.
   */
  void glGenTextures(int n, int[] textures);

  /**
   * Boolean state is written as one byte per value rather than as Java booleans.
   */
  void glGetBooleanv(int pname, byte[] params);

  void glGetClipPlane(int plane, double[] equation);

  void glGetDoublev(int pname, double[] params);

  /**
   * Each call returns one recorded error code and clears that flag. GL may keep several flags, so
   * callers loop until the no-error value comes back.
   */
  int glGetError();

  void glGetFloatv(int pname, float[] params);

  void glGetIntegerv(int pname, int[] params);

  void glGetLightfv(int light, int pname, float[] params);

  void glGetLightiv(int light, int pname, int[] params);

  void glGetMapdv(int target, int query, double[] v);

  void glGetMapfv(int target, int query, float[] v);

  void glGetMapiv(int target, int query, int[] v);

  void glGetMaterialfv(int face, int pname, float[] params);

  void glGetMaterialiv(int face, int pname, int[] params);

  void glGetPixelMapfv(int map, float[] values);

  void glGetPixelMapuiv(int map, int[] values);

  void glGetPixelMapusv(int map, short[] values);

  /**
   * The stipple is a 32 by 32 bitmap, which comes to 128 bytes under default packing, and it is
   * written in the pack layout set by glPixelStorei.
   */
  void glGetPolygonStipple(byte[] mask);

  /**
   * The string comes back as raw bytes, leaving any conversion to text to the caller.
   */
  byte[] glGetString(int name);

  void glGetTexEnvfv(int target, int pname, float[] params);

  void glGetTexEnviv(int target, int pname, int[] params);

  void glGetTexGendv(int coord, int pname, double[] params);

  void glGetTexGenfv(int coord, int pname, float[] params);

  void glGetTexGeniv(int coord, int pname, int[] params);

  /**
   * The pixels array receives the image in the pack layout. Its size follows from the level's
   * width and height, which can be read beforehand through glGetTexLevelParameteriv.
   */
  void glGetTexImage(int target, int level, int format, int type,
                     byte[] pixels);

  void glGetTexLevelParameterfv(int target, int level, int pname,
                                float[] params);

  void glGetTexLevelParameteriv(int target, int level, int pname,
                                int[] params);

  void glGetTexParameterfv(int target, int pname, float[] params);

  void glGetTexParameteriv(int target, int pname, int[] params);

  void glHint(int target, int mode);

  void glIndexMask(int mask);

  void glIndexd(double c);

  void glIndexf(float c);

  void glIndexi(int c);

  void glIndexs(short c);

  void glIndexub(byte c);

  void glInitNames();

  /**
   * Reports whether a capability switched by glEnable and glDisable is currently on.
   */
  boolean glIsEnabled(int cap);

  boolean glIsList(int list);

  boolean glIsTexture(int texture);

  void glLightModelf(int pname, float param);

  void glLightModelfv(int pname, float[] params);

  void glLightModeli(int pname, int param);

  void glLightModeliv(int pname, int[] params);

  void glLightf(int light, int pname, float param);

  void glLightfv(int light, int pname, float[] params);

  void glLighti(int light, int pname, int param);

  void glLightiv(int light, int pname, int[] params);

  /**
   * Bit 0 of pattern is used first, and each bit is repeated factor times. With pattern 0x00FF and
   * factor 2, a line draws 16 pixels, then skips 16, and repeats.
   */
  void glLineStipple(int factor, short pattern);

  void glLineWidth(float width);

  void glListBase(int base);

  void glLoadIdentity();

  /**
   * The sixteen values are read in column-major order, so entries 12, 13 and 14 hold the
   * translation.
   */
  void glLoadMatrixd(double[] m);

  void glLoadMatrixf(float[] m);

  void glLoadName(int name);

  void glLogicOp(int opcode);

  /**
   * Control point k starts at index k * stride. For 3-component points with stride 3 and order 4,
   * the array is read from index 0 through index 11.
   */
  void glMap1d(int target, double u1, double u2, int stride,
               int order, double[] points);

  void glMap1f(int target, float u1, float u2, int stride,
               int order, float[] points);

  /**
   * Points are addressed by u step times ustride plus v step times vstride. A 4 by 4 patch of
   * 3-component points with vstride 3 and ustride 12 reads 48 values.
   */
  void glMap2d(int target, double u1, double u2, int ustride,
               int uorder, double v1, double v2, int vstride,
               int vorder, double[] points);

  void glMap2f(int target, float u1, float u2, int ustride,
               int uorder, float v1, float v2, int vstride,
               int vorder, float[] points);

  /**
   * Sets un grid steps from u1 to u2 for the evaluator mesh and point calls; see glEvalMesh1 for
   * how a step maps to a parameter.
   */
  void glMapGrid1d(int un, double u1, double u2);

  void glMapGrid1f(int un, float u1, float u2);

  void glMapGrid2d(int un, double u1, double u2, int vn,
                   double v1, double v2);

  void glMapGrid2f(int un, float u1, float u2, int vn,
                   float v1, float v2);

  void glMaterialf(int face, int pname, float param);

  void glMaterialfv(int face, int pname, float[] params);

  void glMateriali(int face, int pname, int param);

  void glMaterialiv(int face, int pname, int[] params);

  void glMatrixMode(int mode);

  void glMultMatrixd(double[] m);

  void glMultMatrixf(float[] m);

  /**
   * Commands issued after this call and up to glEndList are recorded in the list. The name
   * normally comes from glGenLists, and mode decides whether the commands also run while
   * recording.
   */
  void glNewList(int list, int mode);

  void glNormal3bv(byte[] v);

  void glNormal3dv(double[] v);

  void glNormal3fv(float[] v);

  void glNormal3iv(int[] v);

  void glNormal3sv(short[] v);

  void glIndexPointer(int type, int stride, Buffer ptr, int ptrOffset);

  void glNormalPointer(int type, int stride, Buffer ptr, int ptrOffset);

  void glSecondaryColorPointer(int size, int type, int stride, Buffer ptr, int ptrOffset);

  void glOrtho(double left, double right, double bottom, double top,
               double zNear, double zFar);

  void glPassThrough(float token);

  /**
   * The first mapsize entries of values are loaded, and GL requires the size to be a power of two
   * for the index maps.
   */
  void glPixelMapfv(int map, int mapsize, float[] values);

  void glPixelMapuiv(int map, int mapsize, int[] values);

  void glPixelMapusv(int map, int mapsize, short[] values);

  void glPixelStoref(int pname, float param);

  /**
   * These pack and unpack settings control how every pixel array in this interface is laid out,
   * including those for glTexImage2D, glDrawPixels, glReadPixels and glBitmap.
   */
  void glPixelStorei(int pname, int param);

  void glPixelTransferf(int pname, float param);

  void glPixelTransferi(int pname, int param);

  void glPixelZoom(float xfactor, float yfactor);

  void glPointSize(float size);

  void glPolygonMode(int face, int mode);

  void glPolygonOffset(float factor, float units);

  void glPolygonStipple(byte[] mask);

  /**
   * Restores the group of state saved by the most recent glPushAttrib, so the two calls have to
   * pair up.
   */
  void glPopAttrib();

  void glPopClientAttrib();

  void glPopMatrix();

  void glPopName();

  void glPrioritizeTextures(int n, int[] textures, float[] priorities);

  /**
   * Saves the state groups selected by the bits in mask onto the attribute stack, where they stay
   * until glPopAttrib.
   */
  void glPushAttrib(int mask);

  void glPushClientAttrib(int mask);

  /**
   * The push and pop calls act on the stack of whichever matrix glMatrixMode last selected.
   */
  void glPushMatrix();

  void glPushName(int name);

  void glRasterPos2dv(double[] v);

  void glRasterPos2fv(float[] v);

  void glRasterPos2iv(int[] v);

  void glRasterPos2sv(short[] v);

  void glRasterPos3dv(double[] v);

  void glRasterPos3fv(float[] v);

  void glRasterPos3iv(int[] v);

  void glRasterPos3sv(short[] v);

  void glRasterPos4dv(double[] v);

  void glRasterPos4fv(float[] v);

  void glRasterPos4iv(int[] v);

  void glRasterPos4sv(short[] v);

  void glReadBuffer(int mode);

  /**
   * The pixels Object receives data in the pack layout. A 4 by 2 region of four-component unsigned
   * bytes needs 32 bytes, since 16-byte rows already meet any alignment.
   */
  void glReadPixels(int x, int y, int width, int height, int format,
                    int type, Object pixels);

  /**
   * Each array gives two coordinates, one pair for each opposite corner of the rectangle.
   */
  void glRectdv(double[] v1, double[] v2);

  void glRectfv(float[] v1, float[] v2);

  void glRectiv(int[] v1, int[] v2);

  void glRectsv(short[] v1, short[] v2);

  /**
   * Leaving select mode returns the number of hit records, and leaving feedback mode returns the
   * number of values written. Leaving render mode returns 0, and GL gives a negative count when
   * the buffer overflowed.
   */
  int glRenderMode(int mode);

  void glRotated(double angle, double x, double y, double z);

  void glRotatef(float angle, float x, float y, float z);

  void glScaled(double x, double y, double z);

  void glScalef(float x, float y, float z);

  void glScissor(int x, int y, int width, int height);

  /**
   * The buffer has to be set before glRenderMode enters select mode, and the names pushed with
   * glPushName fill the hit records.
   */
  void glSelectBuffer(int size, Buffer buffer);

  void glShadeModel(int mode);

  void glStencilFunc(int func, int ref, int mask);

  void glStencilMask(int mask);

  void glStencilOp(int fail, int zfail, int zpass);

  void glTexCoord1d(double s);

  void glTexCoord1f(float s);

  void glTexCoord1i(int s);

  void glTexCoord1s(short s);

  void glTexCoord2dv(double[] v);

  void glTexCoord2fv(float[] v);

  void glTexCoord2iv(int[] v);

  void glTexCoord2sv(short[] v);

  void glTexCoord3dv(double[] v);

  void glTexCoord3fv(float[] v);

  void glTexCoord3iv(int[] v);

  void glTexCoord3sv(short[] v);

  void glTexCoord4dv(double[] v);

  void glTexCoord4fv(float[] v);

  void glTexCoord4iv(int[] v);

  void glTexCoord4sv(short[] v);

  void glTexCoordPointer(int size, int type, int stride, Buffer ptr, int ptrOffset);

  void glTexEnvf(int target, int pname, float param);

  void glTexEnvfv(int target, int pname, float[] params);

  void glTexEnvi(int target, int pname, int param);

  void glTexEnviv(int target, int pname, int[] params);

  void glTexGend(int coord, int pname, double param);

  void glTexGendv(int coord, int pname, double[] params);

  void glTexGenf(int coord, int pname, float param);

  void glTexGenfv(int coord, int pname, float[] params);

  void glTexGeni(int coord, int pname, int param);

  void glTexGeniv(int coord, int pname, int[] params);

  void glTexImage1D(int target, int level, int internalformat,
                    int width, int border, int format, int type, Object pixels);

  /**
   * As with glDrawPixels, the type argument picks the element type of the pixels Object, and its
   * rows follow the unpack settings.
   */
  void glTexImage2D(int target, int level, int internalformat,
                    int width, int height, int border, int format, int type, Object pixels);

  void glTexParameterf(int target, int pname, float param);

  void glTexParameterfv(int target, int pname, float[] params);

  void glTexParameteri(int target, int pname, int param);

  void glTexParameteriv(int target, int pname, int[] params);

  void glTexSubImage1D(int target, int level, int xoffset, int width,
                       int format, int type, Object pixels);

  void glTexSubImage2D(int target, int level, int xoffset, int yoffset,
                       int width, int height, int format, int type, Object pixels);

  void glTranslated(double x, double y, double z);

  void glTranslatef(float x, float y, float z);

  void glVertex2dv(double[] v);

  void glVertex2fv(float[] v);

  void glVertex2iv(int[] v);

  void glVertex2sv(short[] v);

  void glVertex3dv(double[] v);

  void glVertex3fv(float[] v);

  void glVertex3iv(int[] v);

  void glVertex3sv(short[] v);

  void glVertex4dv(double[] v);

  void glVertex4fv(float[] v);

  void glVertex4iv(int[] v);

  void glVertex4sv(short[] v);

  /**
   * Positions are read from ptr starting at ptrOffset, and draws use them only while the vertex
   * array is enabled.
   */
  void glVertexPointer(int size, int type, int stride, Buffer ptr, int ptrOffset);

  void glViewport(int x, int y, int width, int height);

  //
  // -- OpenGL 1.2
  //
  void glBlendColor(float red, float green, float blue, float alpha);

  void glBlendEquation(int mode);

  /**
   * Here start and end are the smallest and largest index values in indices, and that lets GL
   * bound the range of vertices it reads.
   */
  void glDrawRangeElements(int mode, int start, int end, int count, int type, Buffer indices);

  void glTexImage3D(int target, int level, int internalformat, int width, int height, int depth,
                    int border, int format, int type, Object pixels);

  void glTexSubImage3D(int target, int level, int xoffset, int yoffset, int zoffset,
                       int width, int height, int depth, int format, int type, Object pixels);

  void glCopyTexSubImage3D(int target, int level, int xoffset, int yoffset, int zoffset,
                           int x, int y, int width, int height);

  //
  // -- OpenGL 1.2, imaging subset GL_ARB_imaging
  //
  // Color tables are passed as plain byte arrays
  void glColorTable(int target, int internalformat, int width, int format, int type, byte[] colortable);

  /**
   * The params array carries scale or bias values for the color table, four floats for an RGBA
   * table.
   */
  void glColorTableParameterfv(int target, int pname, float[] params);

  void glColorTableParameteriv(int target, int pname, int[] params);

  void glCopyColorTable(int target, int internalformat, int x, int y, int width);

  /**
   * The colortable array receives the table in the requested format and type and has to be large
   * enough for the table's width.
   */
  void glGetColorTable(int target, int format, int type, byte[] colortable);

  void glGetColorTableParameterfv(int target, int pname, float[] params);

  void glGetColorTableParameteriv(int target, int pname, int[] params);

  void glColorSubTable(int target, int start, int count, int format, int type, byte[] data);

  void glCopyColorSubTable(int target, int start, int x, int y, int width);

  void glConvolutionFilter1D(int target, int internalformat, int width, int format, int type, byte[] image);

  /**
   * The image holds width times height filter entries laid out as format and type describe.
   */
  void glConvolutionFilter2D(int target, int internalformat, int width, int height, int format, int type, byte[] image);

  void glConvolutionParameterf(int target, int pname, float params);

  void glConvolutionParameterfv(int target, int pname, float[] params);

  void glConvolutionParameteri(int target, int pname, int params);

  void glConvolutionParameteriv(int target, int pname, int[] params);

  void glCopyConvolutionFilter1D(int target, int internalformat, int x, int y, int width);

  void glCopyConvolutionFilter2D(int target, int internalformat, int x, int y, int width, int height);

  void glGetConvolutionFilter(int target, int format, int type, byte[] image);

  void glGetConvolutionParameterfv(int target, int pname, float[] params);

  void glGetConvolutionParameteriv(int target, int pname, int[] params);

  /**
   * The row and column arrays receive the two one-dimensional filters. The span array is marked
   * nullable because GL does not write to it.
   */
  void glGetSeparableFilter(int target, int format, int type, byte[] row, byte[] column, @Nullable byte[] span);

  /**
   * The row array holds width entries and column holds height entries, and they are applied as two
   * one-dimensional passes.
   */
  void glSeparableFilter2D(int target, int internalformat, int width, int height,
                           int format, int type, byte[] row, byte[] column);

  /**
   * When reset is true, GL zeroes the histogram counts after copying them into values.
   */
  void glGetHistogram(int target, boolean reset, int format, int type, byte[] values);

  void glGetHistogramParameterfv(int target, int pname, float[] params);

  void glGetHistogramParameteriv(int target, int pname, int[] params);

  /**
   * Unlike glGetHistogram, reset is passed here as a byte rather than a boolean.
   */
  void glGetMinmax(int target, byte reset, int format, int type, byte[] values);

  void glGetMinmaxParameterfv(int target, int pname, float[] params);

  void glGetMinmaxParameteriv(int target, int pname, int[] params);

  /**
   * GL requires width to be a power of two. With sink set, the pixels are counted and not passed
   * on down the pipeline.
   */
  void glHistogram(int target, int width, int internalformat, boolean sink);

  void glMinmax(int target, int internalformat, boolean sink);

  void glResetHistogram(int target);

  void glResetMinmax(int target);

  //
  // -- OpenGL 1.3
  //
  void glActiveTexture(int texture);

  void glSampleCoverage(float value, boolean invert);

  void glCompressedTexImage3D(int target, int level, int internalformat, int width, int height, int depth, int border,
                              int imageSize, byte[] data);

  /**
   * The imageSize argument gives the byte count of data for the compressed image, since its size
   * cannot be derived from width and height alone.
   */
  void glCompressedTexImage2D(int target, int level, int internalformat, int width, int height,
                              int border, int imageSize, byte[] data);

  void glCompressedTexImage1D(int target, int level, int internalformat, int width, int border,
                              int imageSize, byte[] data);

  void glCompressedTexSubImage3D(int target, int level, int xoffset, int yoffset, int zoffset, int width, int height,
                                 int depth, int format, int imageSize, byte[] data);

  void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height,
                                 int format, int imageSize, byte[] data);

  void glCompressedTexSubImage1D(int target, int level, int xoffset, int width, int format,
                                 int imageSize, byte[] data);

  /**
   * The img array has to hold the compressed image, whose byte size can be read through the
   * compressed-image-size level parameter of glGetTexLevelParameteriv.
   */
  void glGetCompressedTexImage(int target, int level, byte[] img);

  /**
   * Selects which texture unit the client-side texture coordinate array calls affect, while
   * glActiveTexture does the same for server-side texture state.
   */
  void glClientActiveTexture(int texture);

  /**
   * The target argument names a texture unit, so coordinates sent here go to that unit rather than
   * to the active one.
   */
  void glMultiTexCoord1d(int target, double value);

  void glMultiTexCoord1f(int target, float value);

  void glMultiTexCoord1i(int target, int value);

  void glMultiTexCoord1s(int target, short value);

  void glMultiTexCoord2dv(int target, double[] value);

  void glMultiTexCoord2fv(int target, float[] value);

  void glMultiTexCoord2iv(int target, int[] value);

  void glMultiTexCoord2sv(int target, short[] value);

  void glMultiTexCoord3dv(int target, double[] value);

  void glMultiTexCoord3fv(int target, float[] value);

  void glMultiTexCoord3iv(int target, int[] value);

  void glMultiTexCoord3sv(int target, short[] value);

  void glMultiTexCoord4dv(int target, double[] value);

  void glMultiTexCoord4fv(int target, float[] value);

  void glMultiTexCoord4iv(int target, int[] value);

  void glMultiTexCoord4sv(int target, short[] value);

  // OpenGL 1.4
  void glBlendFuncSeparate(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha);

  /**
   * The first and count arrays run in parallel over primcount entries. With first {0, 4} and count
   * {4, 3}, the call draws elements 0..3 and then elements 4..6.
   */
  void glMultiDrawArrays(int mode, int[] first, int[] count, int primcount);

  /**
   * Each entry of indices is a separate byte array for one primitive batch, and count gives its
   * number of indices.
   */
  void glMultiDrawElements(int mode, int[] count, int type, byte[][] indices, int primcount);

  void glPointParameterf(int pname, float param);

  void glPointParameterfv(int pname, float[] params);

  void glFogCoordf(float coord);

  void glFogCoordd(double coord);

  /**
   * Follows the other pointer calls: fog coordinates start at ptrOffset in ptr, and a stride of 0
   * means packed.
   */
  void glFogCoordPointer(int type, int stride, Buffer ptr, int ptrOffset);

  void glSecondaryColor3bv(byte[] v);

  void glSecondaryColor3dv(double[] v);

  void glSecondaryColor3fv(float[] v);

  void glSecondaryColor3iv(int[] v);

  void glSecondaryColor3sv(short[] v);

  void glSecondaryColor3ubv(byte[] v);

  void glSecondaryColor3uiv(int[] v);

  void glSecondaryColor3usv(short[] v);

  void glWindowPos3f(float x, float y, float z);

  //
  // -- OpenGL 1.5
  //
  void glGenQueries(int n, int[] ids);

  void glDeleteQueries(int n, int[] ids);

  boolean glIsQuery(int id);

  /**
   * GL allows only one active query per target at a time, so each glBeginQuery has to be closed by
   * glEndQuery on the same target before the next one starts.
   */
  void glBeginQuery(int target, int id);

  void glEndQuery(int target);

  void glGetQueryiv(int target, int pname, int[] params);

  void glGetQueryObjectiv(int id, int pname, int[] params);

  /**
   * The unsigned result arrives in a Java int, so counts above 2147483647 show up as negative
   * values. Asking for the result blocks until it is ready, so callers can first check result
   * availability.
   */
  void glGetQueryObjectuiv(int id, int pname, int[] params);

  void glBindBuffer(int target, int buffer);

  void glDeleteBuffersARB(int n, int[] buffers);

  void glGenBuffers(int n, int[] buffers);

  boolean glIsBuffer(int buffer);

  /**
   * The size argument is a long, so stores beyond 2 GB can be described. The data array supplies
   * the initial contents.
   */
  void glBufferData(int target, long size, byte[] data, int usage);

  /**
   * The range offset through offset + size has to fit within the store set by glBufferData. With a
   * 256-byte store, an offset of 200 and a size of 100 is rejected.
   */
  void glBufferSubData(int target, long offset, long size, byte[] data);

  void glGetBufferSubData(int target, long offset, long size, byte[] data);

  /**
   * Returns a long for the mapping. By GL rules it stays valid only until glUnmapBuffer on the
   * same target.
   */
  long glMapBuffer(int target, int access);

  /**
   * GL returns false when the store's contents were lost while mapped, and in that case the data
   * has to be uploaded again.
   */
  boolean glUnmapBuffer(int target);

  void glGetBufferParameteriv(int target, int value, int[] data);

  void glGetBufferPointerv(int target, int pname, long[] param);

  //
  // -- Separate blending, stencil and multiple draw buffers
  //
  void glBlendEquationSeparate(int modeRGB, int modeAlpha);

  /**
   * The first n entries of bufs name the draw buffers that fragment outputs 0 through n - 1 are
   * written to.
   */
  void glDrawBuffers(int n, int[] bufs);

  void glStencilOpSeparate(int frontfail, int backfail, int depthfail, int depthpass);

  void glStencilFuncSeparateNV(int frontfunc, int backfunc, int ref, int mask);

  void glStencilMaskSeparate(int frontmask, int backmask);

  //
  // -- Shading Language
  //
  void glAttachShader(int program, int shader);

  /**
   * The binding takes effect only at the next glLinkProgram, so it has to be set before linking.
   */
  void glBindAttribLocation(int program, int index, byte[] name);

  void glCompileShader(int shader);

  void glDeleteProgram(int program);

  void glDeleteShader(int shader);

  void glDetachShader(int program, int shader);

  /**
   * The bufSize argument caps how many bytes go into name, and length receives the count written.
   * The size and type arrays receive the attribute's array size and its GL type.
   */
  void glGetActiveAttrib(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name);

  void glGetActiveUniform(int program, int index, int bufSize, int[] length,
                          int[] size, int[] type, byte[] name);

  void glGetAttachedShaders(int program, int maxCount, int[] count, int[] obj);

  /**
   * The returned location is valid only after a successful link. GL returns -1 for a name that is
   * not an active attribute.
   */
  int glGetAttribLocation(int program, byte[] name);

  void glGetProgramiv(int program, int pname, int[] params);

  /**
   * At most bufSize bytes of the log are written, and length receives how many were actually used.
   * The full size is available from glGetProgramiv.
   */
  void glGetProgramInfoLog(int program, int bufSize, int[] length, byte[] infoLog);

  void glGetShaderiv(int shader, int pname, int[] params);

  void glGetShaderInfoLog(int shader, int bufSize, int[] length, byte[] infoLog);

  void glGetShaderSource(int shader, int bufSize, int[] length, byte[] source);

  /**
   * GL returns -1 when the name is not an active uniform, and setting a uniform at location -1 has
   * no effect.
   */
  int glGetUniformLocation(int program, byte[] name);

  void glGetUniformfv(int program, int location, float[] params);

  void glGetUniformiv(int program, int location, int[] params);

  void glGetVertexAttribdv(int index, int pname, double[] params);

  void glGetVertexAttribfv(int index, int pname, float[] params);

  void glGetVertexAttribiv(int index, int pname, int[] params);

  void glGetVertexAttribPointerv(int index, int pname, byte[][] pointer);

  boolean glIsProgram(int program);

  boolean glIsShader(int shader);

  /**
   * The link result can be read through glGetProgramiv, and the log through glGetProgramInfoLog.
   */
  void glLinkProgram(int program);

  /**
   * The sources for all count strings share one byte array, and length holds their byte counts.
   */
  void glShaderSource(int shader, int count, byte[] string, int[] length);

  void glUseProgram(int program);

  /**
   * Each uniform setter writes into the program made current by glUseProgram.
   */
  void glUniform1f(int location, float v0);

  void glUniform2f(int location, float v0, float v1);

  void glUniform3f(int location, float v0, float v1, float v2);

  void glUniform4f(int location, float v0, float v1, float v2, float v3);

  void glUniform1i(int location, int v0);

  void glUniform2i(int location, int v0, int v1);

  void glUniform3i(int location, int v0, int v1, int v2);

  void glUniform4i(int location, int v0, int v1, int v2, int v3);

  /**
   * The array is read as count groups of the call's component count, so glUniform3fv with count 2
   * reads six floats.
   */
  void glUniform1fv(int location, int count, float[] value);

  void glUniform2fv(int location, int count, float[] value);

  void glUniform3fv(int location, int count, float[] value);

  void glUniform4fv(int location, int count, float[] value);

  void glUniform1iv(int location, int count, int[] value);

  void glUniform2iv(int location, int count, int[] value);

  void glUniform3iv(int location, int count, int[] value);

  void glUniform4iv(int location, int count, int[] value);

  /**
   * The transpose flag is passed as a byte, and each matrix takes four floats, so count 3 reads
   * twelve values.
   */
  void glUniformMatrix2fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix3fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix4fv(int location, int count, byte transpose, float[] value);

  void glValidateProgram(int program);

  void glVertexAttrib1d(int index, double x);

  void glVertexAttrib1f(int index, float x);

  void glVertexAttrib1s(int index, short x);

  void glVertexAttrib2dv(int index, double[] v);

  void glVertexAttrib2fv(int index, float[] v);

  void glVertexAttrib2sv(int index, short[] v);

  void glVertexAttrib3dv(int index, double[] v);

  void glVertexAttrib3fv(int index, float[] v);

  void glVertexAttrib3sv(int index, short[] v);

  /**
   * The N forms normalize integer components to floating point. For the unsigned byte form 255
   * becomes 1.0, and for the signed byte form 127 becomes 1.0.
   */
  void glVertexAttrib4Nbv(int index, byte[] v);

  void glVertexAttrib4Niv(int index, int[] v);

  void glVertexAttrib4Nsv(int index, short[] v);

  void glVertexAttrib4Nubv(int index, byte[] v);

  void glVertexAttrib4Nuiv(int index, int[] v);

  void glVertexAttrib4Nusv(int index, short[] v);

  void glVertexAttrib4bv(int index, byte[] v);

  void glVertexAttrib4dv(int index, double[] v);

  void glVertexAttrib4fv(int index, float[] v);

  void glVertexAttrib4iv(int index, int[] v);

  void glVertexAttrib4sv(int index, short[] v);

  void glVertexAttrib4ubv(int index, byte[] v);

  void glVertexAttrib4uiv(int index, int[] v);

  void glVertexAttrib4usv(int index, short[] v);

  /**
   * There is no buffer argument; offset is taken as a byte offset into the buffer bound as the
   * array buffer, and normalized is given as a byte.
   */
  void glVertexAttribPointer(int index, int size, int type, byte normalized, int stride, int offset);

  //
  // -- Non-square uniform matrices
  //
  void glUniformMatrix2x3fv(int location, int count, byte transpose, float[] value);

  /**
   * Non-square matrices use columns times rows floats each, so a 3x2 matrix takes six values and
   * count 2 reads twelve.
   */
  void glUniformMatrix3x2fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix2x4fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix4x2fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix3x4fv(int location, int count, byte transpose, float[] value);

  void glUniformMatrix4x3fv(int location, int count, byte transpose, float[] value);

  //
  // -- 3.0 and later
  //
  void glColorMaski(int index, boolean r, boolean g, boolean b, boolean a);

  /**
   * Unlike glGetBooleanv, indexed booleans here come back as Java booleans rather than bytes.
   */
  void glGetBooleani_v(int target, int index, boolean[] data);

  void glGetIntegeri_v(int target, int index, int[] data);

  void glEnablei(int target, int index);

  void glDisablei(int target, int index);

  boolean glIsEnabledi(int target, int index);

  void glBeginTransformFeedback(int primitiveMode);

  void glEndTransformFeedback();

  /**
   * The offset and size are longs and describe the slice of buffer bound to the indexed binding
   * point.
   */
  void glBindBufferRange(int target, int index, int buffer, long offset, long size);

  void glBindBufferBase(int target, int index, int buffer);

  /**
   * Each inner array carries the name of one varying, and the selection takes effect at the next
   * glLinkProgram.
   */
  void glTransformFeedbackVaryings(int program, int count, byte[][] varyings, int bufferMode);

  void glGetTransformFeedbackVarying(int program, int index, int bufSize, int[] length, int[] size, int[] type,
                                     byte[] name);

  void glClampColor(int target, int clamp);

  /**
   * Rendering until glEndConditionalRender depends on the result of the occlusion query id, and
   * mode decides whether GL waits for that result.
   */
  void glBeginConditionalRender(int id, int mode);

  void glEndConditionalRender();

  void glVertexAttribIPointer(int index, int size, int type, int stride, byte[] pointer);

  void glGetVertexAttribIiv(int index, int pname, int[] params);

  void glGetVertexAttribIuiv(int index, int pname, int[] params);

  void glVertexAttribI1i(int index, int x);

  void glVertexAttribI2i(int index, int x, int y);

  void glVertexAttribI3i(int index, int x, int y, int z);

  void glVertexAttribI4i(int index, int x, int y, int z, int w);

  /**
   * The unsigned integer forms carry their bits in Java ints, so 0xFFFFFFFF is passed as -1.
   */
  void glVertexAttribI1ui(int index, int x);

  void glVertexAttribI2ui(int index, int x, int y);

  void glVertexAttribI3ui(int index, int x, int y, int z);

  void glVertexAttribI4ui(int index, int x, int y, int z, int w);

  void glVertexAttribI1iv(int index, int[] v);

  void glVertexAttribI2iv(int index, int[] v);

  void glVertexAttribI3iv(int index, int[] v);

  void glVertexAttribI4iv(int index, int[] v);

  void glVertexAttribI1uiv(int index, int[] v);

  void glVertexAttribI2uiv(int index, int[] v);

  void glVertexAttribI3uiv(int index, int[] v);

  void glVertexAttribI4uiv(int index, int[] v);

  void glVertexAttribI4bv(int index, byte[] v);

  void glVertexAttribI4sv(int index, short[] v);

  void glVertexAttribI4ubv(int index, byte[] v);

  void glVertexAttribI4usv(int index, short[] v);

  void glGetUniformuiv(int program, int location, int[] params);

  void glBindFragDataLocation(int program, int color, byte[] name);

  int glGetFragDataLocation(int program, byte[] name);

  void glUniform1ui(int location, int v0);

  void glUniform2ui(int location, int v0, int v1);

  void glUniform3ui(int location, int v0, int v1, int v2);

  void glUniform4ui(int location, int v0, int v1, int v2, int v3);

  void glUniform1uiv(int location, int count, int[] value);

  void glUniform2uiv(int location, int count, int[] value);

  void glUniform3uiv(int location, int count, int[] value);

  void glUniform4uiv(int location, int count, int[] value);

  void glTexParameterIiv(int target, int pname, int[] params);

  void glTexParameterIuiv(int target, int pname, int[] params);

  void glGetTexParameterIiv(int target, int pname, int[] params);

  void glGetTexParameterIuiv(int target, int pname, int[] params);

  void glClearBufferiv(int buffer, int drawbuffer, int[] value);

  void glClearBufferuiv(int buffer, int drawbuffer, int[] value);

  void glClearBufferfv(int buffer, int drawbuffer, float[] value);

  /**
   * Clears depth and stencil together, and GL expects the combined depth-stencil buffer with draw
   * buffer 0.
   */
  void glClearBufferfi(int buffer, int drawbuffer, float depth, int stencil);

  void glDrawArraysInstanced(int mode, int first, int count, int instancecount);

  /**
   * Draws instancecount copies of the indexed primitives, and the indices follow the byte layout
   * of glDrawElements.
   */
  void glDrawElementsInstanced(int mode, int count, int type, byte[] indices, int instancecount);

  void glTexBuffer(int target, int internalformat, int buffer);

  void glPrimitiveRestartIndex(int index);

  /**
   * Results come back as 64-bit longs, so buffer sizes and offsets beyond the int range fit.
   */
  void glGetInteger64i_v(int target, int index, long[] data);

  void glGetBufferParameteri64v(int target, int value, long[] data);

  void glFramebufferTexture(int target, int attachment, int texture, int level);

  /**
   * A divisor of 0 advances the attribute every vertex. A divisor of 2 advances it once every two
   * instances, so instances 0 and 1 share the first value.
   */
  void glVertexAttribDivisor(int index, int divisor);

  /**
   * The value is the fraction of samples to shade, from 0 to 1, so 0.5 on a 4-sample buffer shades
   * at least two samples per pixel.
   */
  void glMinSampleShading(float value);

  void glBlendEquationi(int buf, int mode);

  void glBlendEquationSeparatei(int buf, int modeRGB, int modeAlpha);

  void glBlendFunci(int buf, int src, int dst);

  void glBlendFuncSeparatei(int buf, int srcRGB, int dstRGB, int srcAlpha, int dstAlpha);

  //
  // OpenGL 3.0 framebuffer extensions
  //
  boolean glIsRenderbuffer(int renderbuffer);

  void glBindRenderbuffer(int target, int renderbuffer);

  void glDeleteRenderbuffers(int n, int[] renderbuffers);

  void glGenRenderbuffers(int n, int[] renderbuffers);

  void glRenderbufferStorage(int target, int internalformat, int width, int height);

  void glGetRenderbufferParameteriv(int target, int pname, int[] params);

  boolean glIsFramebuffer(int framebuffer);

  void glBindFramebuffer(int target, int framebuffer);

  void glDeleteFramebuffers(int n, int[] framebuffers);

  void glGenFramebuffers(int n, int[] framebuffers);

  /**
   * Returns the complete status, or an enum naming why the framebuffer bound to target cannot be
   * used.
   */
  int glCheckFramebufferStatus(int target);

  void glFramebufferTexture1D(int target, int attachment, int textarget, int texture, int level);

  void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level);

  void glFramebufferTexture3D(int target, int attachment, int textarget, int texture, int level, int zoffset);

  void glFramebufferRenderbuffer(int target, int attachment, int renderbuffertarget, int renderbuffer);

  void glGetFramebufferAttachmentParameteriv(int target, int attachment, int pname, int[] params);

  void glGenerateMipmap(int target);

  /**
   * Each rectangle is given by two corners, and the image is scaled when the sizes differ. Copying
   * 0,0 to 100,100 into 0,0 to 200,200 doubles it, and filter chooses how samples are picked.
   */
  void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1,
                         int dstX0, int dstY0, int dstX1, int dstY1,
                         int mask, int filter);

  /**
   * A samples value of 0 gives single-sample storage, as glRenderbufferStorage does.
   */
  void glRenderbufferStorageMultisample(int target, int samples, int internalformat, int width, int height);

  void glFramebufferTextureLayer(int target, int attachment, int texture, int level, int layer);

  // ARB vertex program
  void glVertexAttrib1dARB(int index, double x);

  void glVertexAttrib1dvARB(int index, double[] v);

  void glVertexAttrib1fARB(int index, float x);

  void glVertexAttrib1fvARB(int index, float[] v);

  void glVertexAttrib1sARB(int index, short x);

  void glVertexAttrib1svARB(int index, short[] v);

  void glVertexAttrib2dARB(int index, double x, double y);

  void glVertexAttrib2dvARB(int index, double[] v);

  void glVertexAttrib2fARB(int index, float x, float y);

  void glVertexAttrib2fvARB(int index, float[] v);

  void glVertexAttrib2sARB(int index, short x, short y);

  void glVertexAttrib2svARB(int index, short[] v);

  void glVertexAttrib3dARB(int index, double x, double y, double z);

  void glVertexAttrib3dvARB(int index, double[] v);

  void glVertexAttrib3fARB(int index, float x, float y, float z);

  void glVertexAttrib3fvARB(int index, float[] v);

  void glVertexAttrib3sARB(int index, short x, short y, short z);

  void glVertexAttrib3svARB(int index, short[] v);

  void glVertexAttrib4NbvARB(int index, byte[] v);

  void glVertexAttrib4NivARB(int index, int[] v);

  void glVertexAttrib4NsvARB(int index, short[] v);

  /**
   * The four bytes are treated as unsigned and normalized, so -1 stands for 255 and becomes 1.0.
   */
  void glVertexAttrib4NubARB(int index, byte x, byte y, byte z, byte w);

  void glVertexAttrib4NubvARB(int index, byte[] v);

  void glVertexAttrib4NuivARB(int index, int[] v);

  void glVertexAttrib4NusvARB(int index, short[] v);

  void glVertexAttrib4bvARB(int index, byte[] v);

  void glVertexAttrib4dARB(int index, double x, double y, double z, double w);

  void glVertexAttrib4dvARB(int index, double[] v);

  void glVertexAttrib4fARB(int index, float x, float y, float z, float w);

  void glVertexAttrib4fvARB(int index, float[] v);

  void glVertexAttrib4ivARB(int index, int[] v);

  void glVertexAttrib4sARB(int index, short x, short y, short z, short w);

  void glVertexAttrib4svARB(int index, short[] v);

  void glVertexAttrib4ubvARB(int index, byte[] v);

  void glVertexAttrib4uivARB(int index, int[] v);

  void glVertexAttrib4usvARB(int index, short[] v);

  /**
   * Unlike the core form, this one takes the attribute data as a byte array rather than a buffer
   * offset.
   */
  void glVertexAttribPointerARB(int index, int size, int type, byte normalized, int stride, byte[] pointer);

  void glEnableVertexAttribArrayARB(int index);

  void glDisableVertexAttribArrayARB(int index);

  /**
   * The len argument gives the number of bytes of string to load as the program text for the bound
   * target.
   */
  void glProgramStringARB(int target, int format, int len, byte[] string);

  void glBindProgramARB(int target, int program);

  void glDeleteProgramsARB(int n, int[] programs);

  void glGenProgramsARB(int n, int[] programs);

  /**
   * Env parameters are shared by every program of the target, while the local parameters set below
   * belong to the program currently bound.
   */
  void glProgramEnvParameter4dARB(int target, int index, double x, double y, double z, double w);

  void glProgramEnvParameter4dvARB(int target, int index, double[] params);

  void glProgramEnvParameter4fARB(int target, int index, float x, float y, float z, float w);

  void glProgramEnvParameter4fvARB(int target, int index, float[] params);

  void glProgramLocalParameter4dARB(int target, int index, double x, double y, double z, double w);

  void glProgramLocalParameter4dvARB(int target, int index, double[] params);

  void glProgramLocalParameter4fARB(int target, int index, float x, float y, float z, float w);

  void glProgramLocalParameter4fvARB(int target, int index, float[] params);

  void glGetProgramEnvParameterdvARB(int target, int index, double[] params);

  void glGetProgramEnvParameterfvARB(int target, int index, float[] params);

  void glGetProgramLocalParameterdvARB(int target, int index, double[] params);

  void glGetProgramLocalParameterfvARB(int target, int index, float[] params);

  void glGetProgramivARB(int target, int pname, int[] params);

  /**
   * The string array has to hold the whole program text, whose length can be read beforehand
   * through glGetProgramivARB.
   */
  void glGetProgramStringARB(int target, int pname, byte[] string);

  void glGetVertexAttribdvARB(int index, int pname, double[] params);

  void glGetVertexAttribfvARB(int index, int pname, float[] params);

  void glGetVertexAttribivARB(int index, int pname, int[] params);

  void glGetVertexAttribPointervARB(int index, int pname, byte[] pointer);

  boolean glIsProgramARB(int program);

  // EXT_stencil_two_side
  void glActiveStencilFaceEXT(int face);

  // ARB shader objects
  void glDeleteObjectARB(int obj);

  /**
   * Returns a handle for pname, such as the program object currently in use.
   */
  int glGetHandleARB(int pname);

  void glDetachObjectARB(int containerObj, int attachedObj);

  /**
   * Returns a new shader object handle. Source is loaded with glShaderSourceARB and compiled with
   * glCompileShaderARB before it is attached to a program.
   */
  int glCreateShaderObjectARB(int shaderType);

  void glShaderSourceARB(int shaderObj, int count, byte[] string, int[] length);

  void glCompileShaderARB(int shaderObj);

  /**
   * Returns a program object handle that is then filled through glAttachObjectARB, linked, and
   * made current with glUseProgramObjectARB.
   */
  int glCreateProgramObjectARB();

  void glAttachObjectARB(int containerObj, int obj);

  void glLinkProgramARB(int programObj);

  void glUseProgramObjectARB(int programObj);

  void glValidateProgramARB(int programObj);

  void glUniform1fARB(int location, float v0);

  void glUniform2fARB(int location, float v0, float v1);

  void glUniform3fARB(int location, float v0, float v1, float v2);

  void glUniform4fARB(int location, float v0, float v1, float v2, float v3);

  void glUniform1iARB(int location, int v0);

  void glUniform2iARB(int location, int v0, int v1);

  void glUniform3iARB(int location, int v0, int v1, int v2);

  void glUniform4iARB(int location, int v0, int v1, int v2, int v3);

  void glUniform1fvARB(int location, int count, float[] value);

  void glUniform2fvARB(int location, int count, float[] value);

  void glUniform3fvARB(int location, int count, float[] value);

  void glUniform4fvARB(int location, int count, float[] value);

  void glUniform1ivARB(int location, int count, int[] value);

  void glUniform2ivARB(int location, int count, int[] value);

  void glUniform3ivARB(int location, int count, int[] value);

  void glUniform4ivARB(int location, int count, int[] value);

  void glUniformMatrix2fvARB(int location, int count, byte transpose, float[] value);

  void glUniformMatrix3fvARB(int location, int count, byte transpose, float[] value);

  void glUniformMatrix4fvARB(int location, int count, byte transpose, float[] value);

  void glGetObjectParameterfvARB(int obj, int pname, float[] params);

  void glGetObjectParameterivARB(int obj, int pname, int[] params);

  /**
   * Writes at most maxLength log bytes into infoLog and stores the used count in length, as
   * glGetShaderInfoLog does.
   */
  void glGetInfoLogARB(int obj, int maxLength, int[] length, byte[] infoLog);

  void glGetAttachedObjectsARB(int containerObj, int maxCount, int[] count, int[] obj);

  int glGetUniformLocationARB(int programObj, byte[] name);

  void glGetActiveUniformARB(int programObj, int index, int maxLength, int[] length,
                             int[] size, int[] type, byte[] name);

  void glGetUniformfvARB(int programObj, int location, float[] params);

  void glGetUniformivARB(int programObj, int location, int[] params);

  void glGetShaderSourceARB(int obj, int maxLength, int[] length, byte[] source);

  // SGIS_detail_texture
  void glDetailTexFuncSGIS(int target, int n, float[] points);

  /**
   * The points array receives the detail function as pairs of values, so it needs twice as many
   * floats as there are points.
   */
  void glGetDetailTexFuncSGIS(int target, float[] points);

  // ARB_geometry_shader4
  void glProgramParameteriARB(int program, int pname, int value);

  void glFramebufferTextureARB(int target, int attachment, int texture, int level);

  void glFramebufferTextureLayerARB(int target, int attachment, int texture, int level, int layer);

  void glFramebufferTextureFaceARB(int target, int attachment, int texture, int level, int face);

  // ARB_point_parameters
  void glPointParameterfARB(int pname, float param);

  void glPointParameterfvARB(int pname, float[] params);

  // NV_point_sprite
  void glPointParameteriNV(int pname, int param);

  void glPointParameterivNV(int pname, int[] params);

  // EXT_polygon_offset
  void glPolygonOffsetEXT(float factor, float bias);

  // NV_primitive_restart
  void glPrimitiveRestartNV();

  void glPrimitiveRestartIndexNV(int index);

  // EXT_geometry_shader4
  void glProgramParameteriEXT(int program, int pname, int value);

  // SGIS_sharpen_texture
  void glSharpenTexFuncSGIS(int target, int n, float[] points);

  void glGetSharpenTexFuncSGIS(int target, float[] points);

  // ATI_separate_stencil
  void glStencilFuncSeparateATI(int frontfunc, int backfunc, int ref, int mask);


  // SGIS_texture_filter4
  void glGetTexFilterFuncSGIS(int target, int filter, float[] weights);

  /**
   * The weights array holds n filter weights for the filter named by filter.
   */
  void glTexFilterFuncSGIS(int target, int filter, int n, float[] weights);

  //
  // -- 4.1
  //
  void glProgramBinary(int program, int binaryFormat, byte[] binary, int length);

  /**
   * The binaryFormat array receives the format that has to be passed back to glProgramBinary along
   * with the bytes, and length receives how many bytes were written.
   */
  void glGetProgramBinary(int program, int bufSize, int[] length, int[] binaryFormat, byte[] binary);

  //
  // -- Vertex array objects
  //
  void glBindVertexArray(int array);

  void glDeleteVertexArrays(int n, int[] arrays);

  /**
   * Writes n new vertex array names into arrays, which has to hold at least n entries.
   */
  void glGenVertexArrays(int n, int[] arrays);

  boolean glIsVertexArray(int array);

  // EXT_provoking_vertex
  void glProvokingVertexEXT(int mode);

  // **
  // ** NV programs
  // **
  void glExecuteProgramNV(int target, int id, float[] params);

  void glRequestResidentProgramsNV(int n, int[] ids);

  void glLoadProgramNV(int target, int id, int len, byte[] program);

  void glProgramParameter4dvNV(int target, int address, double[] params);

  void glProgramParameter4fvNV(int target, int address, float[] params);

  /**
   * Reads count groups of four values starting at address, so count 3 fills three consecutive
   * parameter registers from twelve values.
   */
  void glProgramParameters4dvNV(int target, int address, int count, double[] params);

  void glProgramParameters4fvNV(int target, int address, int count, float[] params);

  /**
   * Keeps the chosen matrix, after transforms, in the four parameter registers starting at
   * address, and updates them whenever that matrix changes.
   */
  void glTrackMatrixNV(int target, int address, int matrix, int transforms);

  /**
   * As with glAreTexturesResident, a true result leaves residences untouched, so it holds
   * per-program flags only after a false result.
   */
  boolean glAreProgramsResidentNV(int n, int[] ids, byte[] residences);

  void glGetProgramivNV(int id, int pname, int[] params);

  void glGetProgramStringNV(int id, int pname, byte[] program);

  void glGetTrackMatrixivNV(int target, int address, int pname, int[] params);

  //
  // NV_fragment_program named parameters
  //
  void glProgramNamedParameter4fvNV(int id, int len, byte[] name, float[] values);

  void glProgramNamedParameter4dvNV(int id, int len, byte[] name, double[] values);

  /**
   * The len argument gives how many bytes of name form the parameter name, and params receives its
   * four values.
   */
  void glGetProgramNamedParameterfvNV(int id, int len, byte[] name, float[] params);

  void glGetProgramNamedParameterdvNV(int id, int len, byte[] name, double[] params);

  //
  // -- EXT_compiled_vertex_array
  //
  void glLockArraysEXT(int first, int count);

  /**
   * Ends the lock started by glLockArraysEXT. Array contents in the locked range first through
   * first + count - 1 should not change until this call.
   */
  void glUnlockArraysEXT();
}
