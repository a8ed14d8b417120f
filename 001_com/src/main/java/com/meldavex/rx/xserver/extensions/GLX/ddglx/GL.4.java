package com.meldavex.rx.xserver.extensions.GLX.ddglx;

import java.nio.Buffer;

/**
 * Each GL entry point is a static native method with an _JNI suffix, paired with an instance
 * method that implements IGLRender by forwarding its arguments unchanged. No Java-side state is
 * kept, so the arguments are checked only by the native side and by GL itself.
 */
public class GL implements IGLRender {
	//glMultTexCoord
	@Override
	public void glMultiTexCoord1s(int target, short s) {
		glMultiTexCoord1s_JNI(target, s);
	}
	/**
	 * Texture-unit variants: target names the unit, as GL_TEXTURE0 + i, and c holds 2, 3 or 4
	 * components to match the name.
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
	 * The RGB and alpha channels get separate source and destination factors.
	 */
	public static native void glBlendFuncSeparate_JNI(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha);
	@Override
	public void glBlendFuncSeparate(int sfactorRGB, int dfactorRGB, int sfactorAlpha, int dfactorAlpha) {
		glBlendFuncSeparate_JNI(sfactorRGB, dfactorRGB, sfactorAlpha, dfactorAlpha);
	}
	/**
	 * first and count need at least primcount entries each. With primcount 3, draw i uses first[i]
	 * and count[i] for i = 0, 1 and 2.
	 */
	public static native void glMultiDrawArrays_JNI(int mode, int[] first, int[] count, int primcount);
	@Override
	public void glMultiDrawArrays(int mode, int[] first, int[] count, int primcount) {
		glMultiDrawArrays_JNI(mode, first, count, primcount);
	}
	/**
	 * indices holds one byte array per primitive. count[i] gives the number of indices in that
	 * array, each sized by type: 6 GL_UNSIGNED_SHORT indices take 12 bytes.
	 */
	public static native void glMultiDrawElements_JNI(int mode, int[] count, int type, byte[][] indices, int primcount);
	@Override
	public void glMultiDrawElements(int mode, int[] count, int type, byte[][] indices, int primcount) {
		glMultiDrawElements_JNI(mode, count, type, indices, primcount);
	}
	public static native void glPointParameterf_JNI(int pname, float param);
	@Override
	public void glPointParameterf(int pname, float param) {
		glPointParameterf_JNI(pname, param);
	}
	/**
	 * The number of floats read depends on pname. GL_POINT_DISTANCE_ATTENUATION reads 3.
	 */
	public static native void glPointParameterfv_JNI(int pname, float[] param);
	@Override
	public void glPointParameterfv(int pname, float[] param) {
		glPointParameterfv_JNI(pname, param);
	}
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
	public static native void glFogCoordPointer_JNI(int type, int stride, Buffer pointer, int offset);
	@Override
	public void glFogCoordPointer(int type, int stride, Buffer pointer, int offset) {
		glFogCoordPointer_JNI(type, stride, pointer,offset);
	}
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
	/**
	 * The unsigned components travel in signed Java arrays with the same bits. 255 is passed as
	 * (byte)-1, and 65535 as (short)-1 in glSecondaryColor3usv.
	 */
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
	 * Sets the raster position directly in window coordinates, bypassing the modelview and
	 * projection transforms.
	 */
	public static native void glWindowPos3f_JNI(float x, float y, float z);
	@Override
	public void glWindowPos3f(float x, float y, float z) {
		glWindowPos3f_JNI(x, y, z);
	}
	/**
	 * array needs at least n entries. n of 0 does nothing, and a negative n raises
	 * GL_INVALID_VALUE.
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
	 * Only one query may be active per target. glEndQuery must close it before another
	 * glBeginQuery on the same target.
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
	public static native void glGetQueryiv_JNI(int target, int pname, int[] array);
	@Override
	public void glGetQueryiv(int target, int pname, int[] array) {
		glGetQueryiv_JNI(target, pname, array);
	}
	public static native void glGetQueryObjectiv_JNI(int id, int pname, int[] array);
	@Override
	public void glGetQueryObjectiv(int id, int pname, int[] array) {
		glGetQueryObjectiv_JNI(id, pname, array);
	}
	/**
	 * Java has no unsigned int, so unsigned results land in int[] with the same bits. A counter of
	 * 3,000,000,000 samples reads back as -1,294,967,296; use Integer.toUnsignedLong to recover
	 * the value.
	 */
	public static native void glGetQueryObjectuiv_JNI(int id, int pname, int[] array);
	@Override
	public void glGetQueryObjectuiv(int id, int pname, int[] array) {
		glGetQueryObjectuiv_JNI(id, pname, array);
	}
	/**
	 * Binding buffer 0 unbinds the target and returns it to client memory pointers.
	 */
	public static native void glBindBuffer_JNI(int target, int buffer);
	@Override
	public void glBindBuffer(int target, int buffer) {
		glBindBuffer_JNI(target, buffer);
	}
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
	 * size is a long because GLsizeiptr is pointer-wide. It counts bytes, not elements.
	 */
	public static native void glBufferData_JNI(int target, long size, byte[] data, int usage);
	@Override
	public void glBufferData(int target, long size, byte[] data, int usage) {
		glBufferData_JNI(target, size, data,usage);
	}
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
	 * The mapped address comes back as a long because Java has no pointer type. It is valid only
	 * until glUnmapBuffer is called for the same target.
	 */
	public static native long glMapBuffer_JNI(int target, int access);
	@Override
	public long glMapBuffer(int target, int access) {
		return glMapBuffer_JNI(target, access); 
	}
	public static native boolean glUnmapBuffer_JNI(int buffer);	
	/**
	 * The argument is forwarded as a buffer target, not a buffer name. GL returns false when the
	 * data store was corrupted while mapped, and the contents must then be uploaded again.
	 */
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
	 * The pointer is returned in params[0] as a long, for the same reason as glMapBuffer.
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
	/**
	 * bufs needs at least n entries, one draw buffer per fragment output.
	 */
	public static native void glDrawBuffers_JNI(int n, int[] bufs);
	@Override
	public void glDrawBuffers(int n, int[] bufs) {
		glDrawBuffers_JNI(n, bufs);
	}
	/**
	 * face selects GL_FRONT, GL_BACK or GL_FRONT_AND_BACK, so each face can carry its own stencil
	 * state.
	 */
	public static native void glStencilOpSeparate_JNI(int face, int sfail, int dpfail, int dppass);
	@Override
	public void glStencilOpSeparate(int face, int sfail, int dpfail, int dppass) {
		glStencilOpSeparate_JNI(face, sfail, dpfail, dppass);
	}
	/**
	 * The interface method carries an NV suffix, but it forwards to this unsuffixed native entry.
	 */
	public static native void glStencilFuncSeparate_JNI(int face, int func, int ref, int mask);
	@Override
	public void glStencilFuncSeparateNV(int face, int func, int ref, int mask) {
		glStencilFuncSeparate_JNI(face, func, ref, mask);
	}
	public static native void glStencilMaskSeparate_JNI(int face, int mask);
	@Override
	public void glStencilMaskSeparate(int face, int mask) {
		glStencilMaskSeparate_JNI(face, mask);		
	}
	public static native void glAttachShader_JNI(int program, int shader);	
	@Override
	public void glAttachShader(int program, int shader) {
		glAttachShader_JNI(program, shader);		
	}
	/**
	 * The binding takes effect only at the next glLinkProgram. Calling this after linking changes
	 * nothing until the program is linked again.
	 */
	public static native void glBindAttribLocation_JNI(int program, int index, byte[] name);
	@Override
	public void glBindAttribLocation(int program, int index, byte[] name) {
		glBindAttribLocation_JNI(program, index, name);
	}
	public static native void glCompileShader_JNI(int shader);
	@Override
	public void glCompileShader(int shader) {
		glCompileShader_JNI(shader);
	}
	/**
	 * If the program is in use by the current state, deletion is deferred until it is no longer
	 * used.
	 */
	public static native void glDeleteProgram_JNI(int program);
	@Override
	public void glDeleteProgram(int program) {
		glDeleteProgram_JNI(program);
	}
	/**
	 * A shader still attached to a program is only flagged for deletion. It is freed when it is
	 * detached or when the program is deleted.
	 */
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
	 * index runs from 0 to GL_ACTIVE_ATTRIBUTES - 1 of the linked program. length, size and type
	 * each receive their result in element 0.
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
	public static native void glGetAttachedShaders_JNI(int program, int maxCount, int[] count, int[] obj);
	@Override
	public void glGetAttachedShaders(int program, int maxCount, int[] count, int[] obj) {
		glGetAttachedShaders_JNI(program,maxCount, count, obj);
	}
	/**
	 * GL returns -1 when the name is not an active attribute, or when it is a built-in gl_ name.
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
	 * bufSize caps the number of bytes written, including the terminator. length[0] receives the
	 * count without the terminator, and infoLog must hold at least bufSize bytes.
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
	 * GL returns -1 when the name is not an active uniform. Uniform calls with location -1 are
	 * silently ignored, so a misspelt name fails quietly.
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
	public static native void glLinkProgram_JNI(int program);
	@Override
	public void glLinkProgram(int program) {
		glLinkProgram_JNI(program);
	}
	public static native void glShaderSource_JNI(int shader, int count, byte[] string, int[] length);
	@Override
	public void glShaderSource(int shader, int count, byte[] string, int[] length) {
		glShaderSource_JNI(shader, count, string, length);
	}
	public static native void glUseProgram_JNI(int program);	
	@Override
	public void glUseProgram(int program) {
		glUseProgram_JNI(program);
	}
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
	 * count is in vectors or matrices, not in scalars. For glUniform2fv, count 4 needs 8 floats.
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
	 * transpose is a byte because GLboolean is an unsigned char: zero means false and any other
	 * value means true. value holds count 2x2 matrices of 4 floats each, so count 3 needs 12
	 * floats.
	 */
	public static native void glUniformMatrix2fv_JNI(int location, int count, byte transpose, float[] value);
	@Override
	public void glUniformMatrix2fv(int location, int count, byte transpose, float[] value) {
		glUniformMatrix2fv_JNI(location, count, transpose, value);
	}
	/**
	 * The 3x3 variant needs 9 floats per matrix, so count 2 means 18 floats.
	 */
	public static native void glUniformMatrix3fv_JNI(int location, int count, byte transpose, float[] value);

}
