package com.meldavex.rx.xserver.extensions.GLX.ddglx;

/**
 * Every public method passes its arguments unchanged to a static native method with the same name
 * plus "_JNI". No state is kept in this object, so any instance reaches the same native entry
 * points. Arrays are handed over as they are, and their lengths are not checked here against
 * counts, sizes or bufSize.
 */
public class GL implements IGLRender
{

   /**
    * value holds count 3x3 matrices back to back, 9 floats each, so count 2 needs 18 floats.
    * transpose is a byte, 0 for false and 1 for true; 1 means the floats are in row-major order.
    */
   public void glUniformMatrix3fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix3fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix4fv_JNI(int location, int count, byte transpose, float[] value);

   /**
    * Same layout as the 3x3 form, with 16 floats per matrix, so count 1 needs 16 floats.
    */
   public void glUniformMatrix4fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4fv_JNI(location, count, transpose, value);
   }

   public static native void glValidateProgram_JNI(int program);

   public void glValidateProgram(int program)
   {
      glValidateProgram_JNI(program);
   }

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

   public static native void glVertexAttrib4Nbv_JNI(int index, byte[] v);

   /**
    * Signed bytes are normalized to [-1, 1], so 127 maps to 1.0.
    */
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

   public static native void glVertexAttrib4Nubv_JNI(int index, byte[] v);

   /**
    * Java bytes are signed, so an unsigned component of 255 is stored as (byte)-1 and maps to 1.0,
    * and 128 is stored as (byte)-128.
    */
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

   /**
    * Same signed storage rule as for bytes: 65535 is stored as (short)-1 and maps to 1.0.
    */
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

   /**
    * Unlike the 4Nubv form, no normalizing happens: 255, stored as (byte)-1, becomes 255.0.
    */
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

   public static native void glVertexAttribPointer_JNI(int index, int size, int type, byte normalized, int stride, int offset);

   /**
    * There is no client array here. offset is a byte offset into the buffer bound as the array
    * buffer. stride 0 means tightly packed, so size 3 of floats steps 12 bytes per vertex.
    * normalized is a byte, 0 or 1.
    */
   public void glVertexAttribPointer(int index, int size, int type, byte normalized, int stride, int offset)
   {
      glVertexAttribPointer_JNI(index, size, type, normalized, stride, offset);
   }

   public static native void glUniformMatrix2x3fv_JNI(int location, int count, byte transpose, float[] value);

   /**
    * A 2x3 matrix has 2 columns and 3 rows, so each one takes 6 floats and count 4 needs 24.
    */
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

   public static native void glUniformMatrix4x2fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix4x2fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4x2fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix3x4fv_JNI(int location, int count, byte transpose, float[] value);

   /**
    * A 3x4 matrix has 3 columns and 4 rows, so each one takes 12 floats.
    */
   public void glUniformMatrix3x4fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix3x4fv_JNI(location, count, transpose, value);
   }

   public static native void glUniformMatrix4x3fv_JNI(int location, int count, byte transpose, float[] value);

   public void glUniformMatrix4x3fv(int location, int count, byte transpose, float[] value)
   {
      glUniformMatrix4x3fv_JNI(location, count, transpose, value);
   }

   public static native void glColorMaski_JNI(int index, boolean r, boolean g, boolean b, boolean a);

   /**
    * These flags are Java booleans, while transpose and normalized elsewhere in this class are
    * bytes.
    */
   public void glColorMaski(int index, boolean r, boolean g, boolean b, boolean a)
   {
      glColorMaski_JNI(index, r, g, b, a);
   }

   public static native void glGetBooleani_v_JNI(int target, int index, boolean[] data);

   /**
    * data is an output array. The result is written from data[0], so the array needs at least one
    * element.
    */
   public void glGetBooleani_v(int target, int index, boolean[] data)
   {
      glGetBooleani_v_JNI(target, index, data);
   }

   public static native void glGetIntegeri_v_JNI(int target, int index, int[] data);

   public void glGetIntegeri_v(int target, int index, int[] data)
   {
      glGetIntegeri_v_JNI(target, index, data);
   }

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

   public static native void glBeginTransformFeedback_JNI(int primitiveMode);

   /**
    * Must be paired with glEndTransformFeedback. Draw calls in between must use primitives that
    * match primitiveMode.
    */
   public void glBeginTransformFeedback(int primitiveMode)
   {
      glBeginTransformFeedback_JNI(primitiveMode);
   }

   public static native void glEndTransformFeedback_JNI();

   public void glEndTransformFeedback()
   {
      glEndTransformFeedback_JNI();
   }

   public static native void glBindBufferRange_JNI(int target, int index, int buffer, long off, long size);

   /**
    * off and size are longs so they can carry the full pointer-sized offset range. The range [off,
    * off + size) must lie inside the buffer.
    */
   public void glBindBufferRange(int target, int index, int buffer, long off, long size)
   {
      glBindBufferRange_JNI(target, index, buffer, off, size);
   }

   public static native void glBindBufferBase_JNI(int target, int index, int buffer);

   /**
    * Binds the whole buffer, as a range starting at 0 that covers its full size would.
    */
   public void glBindBufferBase(int target, int index, int buffer)
   {
      glBindBufferBase_JNI(target, index, buffer);
   }

   public static native void glTransformFeedbackVaryings_JNI(int program, int count, byte[][] varyings, int bufferMode);

   /**
    * count is passed separately from varyings, so it has to equal varyings.length. Each entry
    * holds the bytes of one output name. The selection takes effect only at the program's next
    * link.
    */
   public void glTransformFeedbackVaryings(int program, int count, byte[][] varyings, int bufferMode)
   {
      glTransformFeedbackVaryings_JNI(program, count, varyings, bufferMode);
   }

   public static native void glGetTransformFeedbackVarying_JNI(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name);

   /**
    * bufSize bounds what is written into name, including a terminating zero byte. With bufSize 16
    * and the varying "pos", length[0] becomes 3. length, size and type each receive one value at
    * index 0.
    */
   public void glGetTransformFeedbackVarying(int program, int index, int bufSize, int[] length, int[] size, int[] type, byte[] name)
   {
      glGetTransformFeedbackVarying_JNI(program, index, bufSize, length, size, type, name);
   }

   public static native void glClampColor_JNI(int target, int clamp);

   public void glClampColor(int target, int clamp)
   {
      glClampColor_JNI(target, clamp);
   }

   public static native void glBeginConditionalRender_JNI(int id, int mode);

   /**
    * Must be paired with glEndConditionalRender. Commands in between are discarded when query id
    * recorded no samples, and mode chooses whether to wait for that result.
    */
   public void glBeginConditionalRender(int id, int mode)
   {
      glBeginConditionalRender_JNI(id, mode);
   }

   public static native void glEndConditionalRender_JNI();

   public void glEndConditionalRender()
   {
      glEndConditionalRender_JNI();
   }

   public static native void glVertexAttribIPointer_JNI(int index, int size, int type, int stride, byte[] pointer);

   /**
    * Integer attributes keep their integer values and are not converted to float. Unlike
    * glVertexAttribPointer, the data comes as a byte array rather than as an offset.
    */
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

   public static native void glVertexAttribI1ui_JNI(int index, int x);

   /**
    * x is read as unsigned, so -1 arrives as 4294967295.
    */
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

   public static native void glBindFragDataLocation_JNI(int program, int color, byte[] name);

   public void glBindFragDataLocation(int program, int color, byte[] name)
   {
      glBindFragDataLocation_JNI(program, color, name);
   }

   public static native int glGetFragDataLocation_JNI(int program, byte[] name);

   /**
    * Returns -1 when name is not an active fragment output of the linked program.
    */
   public int glGetFragDataLocation(int program, byte[] name)
   {
      return glGetFragDataLocation_JNI(program, name);
   }

   public static native void glUniform1ui_JNI(int location, int v0);

   /**
    * Java ints are signed, so an unsigned value above 2147483647 has to be passed in its
    * two's-complement form: 4294967295 is passed as -1.
    */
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

   /**
    * count is the number of uniform elements, not ints. For the 2, 3 and 4 component forms, value
    * needs count times that many ints, so count 3 of uvec2 needs 6 ints.
    */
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

   public static native void glTexParameterIiv_JNI(int target, int pname, int[] params);

   /**
    * Values stay integers and are not converted to float, as they are with glTexParameteriv. The
    * Iuiv form below reads the same ints as unsigned.
    */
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

   public static native void glClearBufferiv_JNI(int buffer, int drawbuffer, int[] value);

   /**
    * value needs four ints for a color buffer or one for the stencil buffer. drawbuffer picks
    * which draw buffer is cleared.
    */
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

   /**
    * Clears depth and stencil in one call. buffer has to be GL_DEPTH_STENCIL and drawbuffer 0.
    */
   public void glClearBufferfi(int buffer, int drawbuffer, float d, int stencil)
   {
      glClearBufferfi_JNI(buffer, drawbuffer, d, stencil);
   }

   public static native void glDrawArraysInstanced_JNI(int mode, int first, int count, int primcount);

   /**
    * Draws count vertices starting at first, primcount times. gl_InstanceID runs from 0 to
    * primcount - 1.
    */
   public void glDrawArraysInstanced(int mode, int first, int count, int primcount)
   {
      glDrawArraysInstanced_JNI(mode, first, count, primcount);
   }

   public static native void glDrawElementsInstanced_JNI(int mode, int count, int type, byte[] indices, int primcount);

   /**
    * indices must cover count entries of the given type, so 6 unsigned shorts need 12 bytes.
    */
   public void glDrawElementsInstanced(int mode, int count, int type, byte[] indices, int primcount)
   {
      glDrawElementsInstanced_JNI(mode, count, type, indices, primcount);
   }

   public static native void glTexBuffer_JNI(int target, int internalformat, int buffer);

   public void glTexBuffer(int target, int internalformat, int buffer)
   {
      glTexBuffer_JNI(target, internalformat, buffer);
   }

   public static native void glPrimitiveRestartIndex_JNI(int index);

}
