package com.meldavex.rx.xserver.extensions.GLX.ddglx;

/**
 * Java side of IGLRender. Every method passes its arguments unchanged to a static native method
 * with the same name plus _JNI, so the class holds no state and all instances behave alike. GL
 * calls act on the context current on the calling thread, so the right context must be current
 * before any call. The native library must be loaded before the first call, or the JVM throws
 * UnsatisfiedLinkError.
 */
public class GL implements IGLRender
{

	/**
	 * The index only takes effect while primitive restart is enabled. An element equal to it ends
	 * the current primitive and starts a new one.
	 */
	@Override
	public void glPrimitiveRestartIndex(int index)
	{
		glPrimitiveRestartIndex_JNI(index);
	}

	/**
	 * data is a long[] because the results are 64-bit. It must have room for every value the
	 * queried target reports at the given index.
	 */
	native public static void glGetInteger64i_v_JNI(int target, int index, long[] data);
	
	@Override
	public void glGetInteger64i_v(int target, int index, long[] data)
	{
		glGetInteger64i_v_JNI(target, index, data);
	}


	/**
	 * 64-bit results let sizes and offsets above the int range come back intact.
	 */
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
	 * A divisor of 0 advances the attribute once per vertex. A divisor of N advances it once every
	 * N instances, so divisor 2 over 6 instances reads 3 attribute values.
	 */
	native public static void glVertexAttribDivisor_JNI(int index, int divisor);
	
	@Override
	public void glVertexAttribDivisor(int index, int divisor)
	{
		glVertexAttribDivisor_JNI(index, divisor);
	}
	
	
	/**
	 * GL clamps value to the range 0 to 1. A value of 1 asks for every sample to be shaded
	 * separately.
	 */
	native public static void glMinSampleShading_JNI(float value);
	
	@Override
	public void glMinSampleShading(float value)
	{
		glMinSampleShading_JNI(value);
	}


	/**
	 * buf selects one draw buffer. The other buffers keep their own blend settings.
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



	native public static void glBindRenderbuffer_JNI(int target, int renderbuffer);
	
	@Override
	public void glBindRenderbuffer(int target, int renderbuffer)
	{
		glBindRenderbuffer_JNI(target, renderbuffer);
	}


	/**
	 * GL ignores the name 0 and names that are not renderbuffers, so such entries in the array do
	 * no harm. GL reads n entries.
	 */
	native public static void glDeleteRenderbuffers_JNI(int n, int[] renderbuffers);
	
	@Override
	public void glDeleteRenderbuffers(int n, int[] renderbuffers)
	{
		glDeleteRenderbuffers_JNI(n, renderbuffers);
	}


	/**
	 * GL writes n new names into the array, so it must hold at least n ints.
	 */
	native public static void glGenRenderbuffers_JNI(int n, int[] renderbuffers);
	
	@Override
	public void glGenRenderbuffers(int n, int[] renderbuffers)
	{
		glGenRenderbuffers_JNI(n, renderbuffers);
	}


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


	native public static void glBindFramebuffer_JNI(int target, int framebuffer);
	
	@Override
	public void glBindFramebuffer(int target, int framebuffer)
	{
		glBindFramebuffer_JNI(target, framebuffer);
	}


	/**
	 * As with renderbuffers, GL ignores the name 0 and unknown names.
	 */
	native public static void glDeleteFramebuffers_JNI(int n, int[] framebuffers);
	
	@Override
	public void glDeleteFramebuffers(int n, int[] framebuffers)
	{
		glDeleteFramebuffers_JNI(n, framebuffers);
	}


	/**
	 * The array must hold at least n ints for the names GL writes.
	 */
	native public static void glGenFramebuffers_JNI(int n, int[] framebuffers);
	
	@Override
	public void glGenFramebuffers(int n, int[] framebuffers)
	{
		glGenFramebuffers_JNI(n, framebuffers);
	}


	/**
	 * Returns the completeness status of the framebuffer bound to target. GL returns 0 if the call
	 * itself raises an error, so 0 does not mean complete.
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


	native public static void glFramebufferTexture2D_JNI(int target, int attachment, int textarget, int texture,
			int level);
	
	@Override
	public void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level)
	{
		glFramebufferTexture2D_JNI(target, attachment, textarget, texture, level);
	}


	/**
	 * zoff picks which slice of the 3D texture is attached.
	 */
	native public static void glFramebufferTexture3D_JNI(int target, int attachment, int textarget, int texture,
			int level, int zoff);
	
	@Override
	public void glFramebufferTexture3D(int target, int attachment, int textarget, int texture, int level, int zoff)
	{
		glFramebufferTexture3D_JNI(target, attachment, textarget, texture, level, zoff);
	}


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


	native public static void glGenerateMipmap_JNI(int target);
	
	@Override
	public void glGenerateMipmap(int target)
	{
		glGenerateMipmap_JNI(target);
	}


	/**
	 * Rectangles are half-open, so srcX0=0 and srcX1=64 copy 64 columns. Reversing the order of X0
	 * and X1 on one side mirrors the image. If mask includes depth or stencil bits, filter must be
	 * nearest.
	 */
	native public static void glBlitFramebuffer_JNI(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter);
	
	@Override
	public void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter)
	{
		glBlitFramebuffer_JNI(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
	}


	native public static void glRenderbufferStorageMultisample_JNI(int target, int samples, int internalformat, int w, int h);
	
	@Override
	public void glRenderbufferStorageMultisample(int target, int samples, int internalformat, int w, int h)
	{
		glRenderbufferStorageMultisample_JNI(target, samples, internalformat, w, h);
	}

	/**
	 * Attaches one layer of an array or 3D texture. glFramebufferTexture attaches every layer at
	 * once.
	 */
	native public static void glFramebufferTextureLayer_JNI(int target, int attachment, int texture, int level, int layer);
	
	@Override
	public void glFramebufferTextureLayer(int target, int attachment, int texture, int level, int layer)
	{
		glFramebufferTextureLayer_JNI(target, attachment, texture, level, layer);
	}

	native public static void glVertexAttrib1dARB_JNI(int index, double x);
	
	@Override
	public void glVertexAttrib1dARB(int index, double x)
	{
		glVertexAttrib1dARB_JNI(index, x);
	}


	/**
	 * Each v form reads as many components as the digit in its name, so 1dv reads v[0] and 3fv
	 * reads v[0] to v[2].
	 */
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


	/**
	 * The N forms normalize their input. Signed components map to -1..1 and unsigned ones to 0..1,
	 * so unsigned 255 becomes 1.0.
	 */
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
	 * Java bytes are signed, so unsigned components above 127 are passed by bit pattern. For
	 * example, (byte)255 is -1 in Java but arrives as 255, which normalizes to 1.0.
	 */
	native public static void glVertexAttrib4NubARB_JNI(int index, byte x, byte y, byte z, byte w);
	
	@Override
	public void glVertexAttrib4NubARB(int index, byte x, byte y, byte z, byte w)
	{
		glVertexAttrib4NubARB_JNI(index, x, y, z, w);
	}


	/**
	 * The same signed-byte rule applies to every element of v.
	 */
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


	/**
	 * The bytes are read as unsigned, so (byte)200 in Java arrives as 200.
	 */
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
	 * normalized carries a GL boolean in a byte, and nonzero means integer data is mapped into
	 * 0..1 or -1..1. A stride of 0 means tightly packed, so size 3 with floats gives 12 bytes per
	 * vertex.
	 */
	native public static void glVertexAttribPointerARB_JNI(int index, int size,
			int type, byte normalized, int stride, byte[] pointer);
	
	@Override
	public void glVertexAttribPointerARB(int index, int size, int type, byte normalized, int stride, byte[] pointer)
	{
		glVertexAttribPointerARB_JNI(index, size, type, normalized, stride, pointer);
	}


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
	 * len is the length of string in bytes. GL reads exactly len bytes, so the text needs no
	 * terminating zero.
	 */
	native public static void glProgramStringARB_JNI(int target, int format, int len, byte[] string);
	
	@Override
	public void glProgramStringARB(int target, int format, int len, byte[] string)
	{
		glProgramStringARB_JNI(target, format, len, string);
	}


	native public static void glBindProgramARB_JNI(int target, int program);
	
	@Override
	public void glBindProgramARB(int target, int program)
	{
		glBindProgramARB_JNI(target, program);
	}


	/**
	 * GL ignores the name 0 and unknown names in programs.
	 */
	native public static void glDeleteProgramsARB_JNI(int n, int[] programs);
	
	@Override
	public void glDeleteProgramsARB(int n, int[] programs)
	{
		glDeleteProgramsARB_JNI(n, programs);
	}


	/**
	 * The array must hold at least n ints for the names GL writes.
	 */
	native public static void glGenProgramsARB_JNI(int n, int[] programs);
	
	@Override
	public void glGenProgramsARB(int n, int[] programs)
	{
		glGenProgramsARB_JNI(n, programs);
	}


	/**
	 * Env parameters are shared by every program of the given target.
	 */
	native public static void glProgramEnvParameter4dARB_JNI(int target, int index,
			double x, double y, double z, double w);
	
	@Override
	public void glProgramEnvParameter4dARB(int target, int index, double x, double y, double z, double w)
	{
		glProgramEnvParameter4dARB_JNI(target, index, x, y, z, w);
		
	}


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
	 * Local parameters belong only to the program currently bound to target.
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
	 * GL writes four values into params, so the array needs at least four entries.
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
	 * params must be large enough for the value that pname returns.
	 */
	native public static void glGetProgramivARB_JNI(int target, int pname, int[] params);
	
	@Override
	public void glGetProgramivARB(int target, int pname, int[] params)
	{
		glGetProgramivARB_JNI(target, pname, params);
	}

	
}
