package com.meldavex.rx.xserver.extensions.GLX.ddglx;

/**
 * Every IGLRender method here forwards its arguments unchanged to a static native method of the
 * same name with a _JNI suffix. There is no validation, copying or state in between, so all
 * argument rules are those of the native side and of OpenGL. The interface needs instance methods,
 * while the native entry points are static, so they need no object.
 */
public class GL implements IGLRender 
{

	/**
	 * JNI binds each static native method by the fully qualified class name plus the method name.
	 * The underscore in _JNI is encoded as _1 in the C symbol. Renaming the package, the class or
	 * any of these methods breaks binding, which surfaces as UnsatisfiedLinkError on the first
	 * call.
	 */
	public static native void glGetProgramStringARB_JNI(int target, int pname, byte[] string);

	@Override
	public void glGetProgramStringARB(int target, int pname, byte[] string) 
	{
		glGetProgramStringARB_JNI(target, pname, string);
	}


	/**
	 * The caller supplies params with room for what pname returns. The wrapper allocates nothing.
	 */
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
	 * pointer is passed to native code as given. Its size is the caller's responsibility.
	 */
	public static native void 	glGetVertexAttribPointervARB_JNI(int index, int pname, byte[] pointer);
    
	@Override
	public void glGetVertexAttribPointervARB(int index, int pname, byte[] pointer)
	{
		glGetVertexAttribPointervARB_JNI(index, pname, pointer);
	}
	
	/**
	 * Returns the native jboolean unchanged.
	 */
	public static native boolean 	glIsProgramARB_JNI(int program);

	@Override
	public boolean glIsProgramARB(int program) 
	{	
		return glIsProgramARB_JNI(program);
	}

	/**
	 * Selects which face later stencil state calls affect. It must precede them to target the
	 * intended face.
	 */
	public static native void 	glActiveStencilFaceEXT_JNI(int face);

	@Override
	public void glActiveStencilFaceEXT(int face) 
	{		
		glActiveStencilFaceEXT_JNI(face);
	}

	public static native void 	glDeleteObjectARB_JNI(int obj);

	@Override
	public void glDeleteObjectARB(int obj) 
	{
		glDeleteObjectARB_JNI(obj);
	}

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

	public static native int 	glCreateShaderObjectARB_JNI(int shaderType);

	@Override
	public int glCreateShaderObjectARB(int shaderType) 
	{
		return glCreateShaderObjectARB_JNI(shaderType);
	}

	/**
	 * The wrapper does not check that count agrees with the entries in length or with the bytes in
	 * string. Any mismatch goes straight to native code.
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

	public static native int 	glCreateProgramObjectARB_JNI();

	@Override
	public int glCreateProgramObjectARB() 
	{
		return glCreateProgramObjectARB_JNI();
	}

	public static native void 	glAttachObjectARB_JNI(int containerObj, int obj);
    
	@Override
	public void glAttachObjectARB(int containerObj, int obj) 
	{
		glAttachObjectARB_JNI(containerObj, obj);
	}

	/**
	 * Must follow attaching and compiling the shaders. Uniform locations are only valid after a
	 * successful link.
	 */
	public static native void 	glLinkProgramARB_JNI(int programObj);

	@Override
	public void glLinkProgramARB(int programObj) 
	{		
		glLinkProgramARB_JNI(programObj);
	}

	/**
	 * The program must be linked. Passing 0 leaves no program object in use.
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
	 * In the vector uniform forms, count is a number of uniform elements, not floats. For example,
	 * glUniform3fvARB with count 2 reads 6 values, and glUniform4ivARB with count 3 reads 12.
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
	 * transpose is a byte because OpenGL's GLboolean is one byte wide. A 2x2 matrix takes 4 floats
	 * per element, so count 2 reads 8 values. The 3x3 and 4x4 forms read 9 and 16 per element, so
	 * count 2 of 4x4 reads 32.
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

	public static native void 	glGetObjectParameterfvARB_JNI(int obj, int pname, float[] params);

	@Override
	public void glGetObjectParameterfvARB(int obj, int pname, float[] params) 
	{
		glGetObjectParameterfvARB_JNI(obj, pname, params);
	}

	/**
	 * Writes into params, which the caller sizes for the values pname returns. Most names return
	 * one value.
	 */
	public static native void 	glGetObjectParameterivARB_JNI(int obj, int pname, int[] params);

	@Override
	public void glGetObjectParameterivARB(int obj, int pname, int[] params) 
	{
		glGetObjectParameterivARB_JNI(obj, pname, params);
	}

	/**
	 * In OpenGL, maxLength bounds the bytes written to infoLog, including the terminating zero.
	 * length[0] receives the count without it. infoLog must therefore hold at least maxLength
	 * bytes.
	 */
	public static native void 	glGetInfoLogARB_JNI(int obj, int maxLength, int[] length, byte[] infoLog);

	@Override
	public void glGetInfoLogARB(int obj, int maxLength, int[] length, byte[] infoLog) 
	{
		glGetInfoLogARB_JNI(obj, maxLength, length, infoLog);
	}

	/**
	 * maxCount caps how many handles are written into obj, and count[0] receives how many were
	 * written.
	 */
	public static native void 	glGetAttachedObjectsARB_JNI(int containerObj, int maxCount, int[] count, int[] obj);

	@Override
	public void glGetAttachedObjectsARB(int containerObj, int maxCount, int[] count, int[] obj) 
	{
		glGetAttachedObjectsARB_JNI(containerObj, maxCount, count, obj);
	}

	/**
	 * OpenGL returns -1 when the name is not an active uniform of programObj. That value is passed
	 * back unchanged.
	 */
	public static native int 		glGetUniformLocationARB_JNI(int programObj, byte[] name);

	@Override
	public int glGetUniformLocationARB(int programObj, byte[] name) 
	{
		return glGetUniformLocationARB_JNI(programObj, name);
	}

	/**
	 * length, size and type are one-element out-parameters. name receives at most maxLength bytes.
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
	 * Same length contract as glGetInfoLogARB: maxLength includes the terminator, and length[0]
	 * excludes it.
	 */
	public static native void 	glGetShaderSourceARB_JNI(int obj, int maxLength, int[] length, byte[] source);
    
	@Override
	public void glGetShaderSourceARB(int obj, int maxLength, int[] length, byte[] source) 
	{
		glGetShaderSourceARB_JNI(obj, maxLength, length, source);
	}

	/**
	 * points holds n control points, each a pair of floats, so n 4 reads 8 values.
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

	public static native void 	glProgramParameteriARB_JNI(int program, int pname, int value);

	@Override
	public void glProgramParameteriARB(int program, int pname, int value) 
	{
		glProgramParameteriARB_JNI(program, pname, value);
	}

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

	public static native void 	glFramebufferTextureFaceARB_JNI(int target, int attachment, int texture, int level, int face);

	@Override
	public void glFramebufferTextureFaceARB(int target, int attachment, int texture, int level, int face) 
	{
		glFramebufferTextureFaceARB_JNI(target, attachment, texture, level, face);
	}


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

	public static native void 	glPolygonOffsetEXT_JNI(float factor, float bias);

	@Override
	public void glPolygonOffsetEXT(float factor, float bias) 
	{
		glPolygonOffsetEXT_JNI(factor, bias);
	}

	public static native void 	glPrimitiveRestartNV_JNI();

	@Override
	public void glPrimitiveRestartNV() {
		glPrimitiveRestartNV_JNI();
	}

	public static native void 	glPrimitiveRestartIndexNV_JNI(int index);
   
	@Override
	public void glPrimitiveRestartIndexNV(int index) {
		glPrimitiveRestartIndex(index);
	}

	public static native void 	glProgramParameteriEXT_JNI(int program, int pname, int value);
    
	
	@Override
	public void glProgramParameteriEXT(int program, int pname, int value) 
	{	
		glProgramParameteriEXT_JNI(program, pname, value);
		
	}

	/**
	 * Same layout as the detail function: n pairs of floats.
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

	public static native void 	glStencilFuncSeparateATI_JNI(int frontfunc, int backfunc, int ref, int mask);

	@Override
	public void glStencilFuncSeparateATI(int frontfunc, int backfunc, int ref, int mask) 
	{
		glStencilFuncSeparateATI_JNI(frontfunc, backfunc, ref, mask);
	}

	public static native void 	glGetTexFilterFuncSGIS_JNI(int target, int filter, float[] weights);
    
	@Override
	public void glGetTexFilterFuncSGIS(int target, int filter, float[] weights) 
	{		
		glGetTexFilterFuncSGIS_JNI(target, filter, weights);
	}

	/**
	 * n is the number of weights read from weights.
	 */
	public static native void 	glTexFilterFuncSGIS_JNI(int target, int filter, int n, float[] weights);
    
	@Override
	public void glTexFilterFuncSGIS(int target, int filter, int n, float[] weights) 
	{
		glTexFilterFuncSGIS_JNI(target, filter, n, weights);
	}

	/**
	 * format must be a value obtained from glGetProgramBinary for this to be accepted by OpenGL.
	 * len is the byte count taken from binary.
	 */
	public static native void 	glProgramBinary_JNI(int program, int format, byte[] binary, int len);

	@Override
	public void glProgramBinary(int program, int format, byte[] binary, int len) 
	{
		glProgramBinary_JNI(program, format, binary, len);
	}

	/**
	 * size is the capacity of buf in bytes. len[0] and format[0] receive the bytes actually
	 * written and the binary format, to be handed back to glProgramBinary unchanged.
	 */
	public static native void 	glGetProgramBinary_JNI(int program, int size, int[] len, int[] format, byte[] buf);

	@Override
	public void glGetProgramBinary(int program, int size, int[] len, int[] format, byte[] buf) 
	{
		glGetProgramBinary_JNI(program, size, len, format, buf);
	}

	public static native void 	glBindVertexArray_JNI(int array);

	@Override
	public void glBindVertexArray(int array) {
		glBindVertexArray_JNI(array);
	}

	/**
	 * arrays must hold at least n names. OpenGL ignores zero and names that are not vertex arrays.
	 */
	public static native void 	glDeleteVertexArrays_JNI(int n, int[] arrays);
   
	@Override
	public void glDeleteVertexArrays(int n, int[] arrays) {
		glDeleteVertexArrays_JNI(n, arrays);
	}

	/**
	 * Writes n new names into arrays, which the caller allocates with room for at least n.
	 */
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

	public static native void 	glProvokingVertexEXT_JNI(int mode);
    
	@Override
	public void glProvokingVertexEXT(int mode) {
		glProvokingVertexEXT_JNI(mode);
	}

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

	public static native void 	glLoadProgramNV_JNI(int target, int id, int len, byte[] program);
   
	@Override
	public void glLoadProgramNV(int target, int id, int len, byte[] program) {
		glLoadProgramNV_JNI(target, id, len, program);
	}

	/**
	 * Parameters are 4-component, so params must hold 4 values for a single index.
	 */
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
	 * num consecutive parameters are set starting at index, reading 4 * num values. For example,
	 * num 3 reads 12 doubles.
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

	public static native void 	glTrackMatrixNV_JNI(int target, int address, int matrix, int transform);
    
	@Override
	public void glTrackMatrixNV(int target, int address, int matrix, int transform) {
		glTrackMatrixNV_JNI(target, address, matrix, transform);
	}

	/**
	 * In OpenGL, when every program is resident the call returns true and buf is left untouched.
	 * Only on false does buf carry one flag per program.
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
	 * Must be matched by glUnlockArraysEXT before the locked range's arrays are changed.
	 */
	public static native void 	glLockArraysEXT_JNI(int first, int size);

	@Override
	public void glLockArraysEXT(int first, int size) {
		glLockArraysEXT_JNI(first, size);
	}

	/**
	 * Releases the range locked by glLockArraysEXT.
	 */
	public static native void 	glUnlockArraysEXT_JNI();
	
	@Override
	public void glUnlockArraysEXT() {
		glUnlockArraysEXT_JNI();
	}

}
