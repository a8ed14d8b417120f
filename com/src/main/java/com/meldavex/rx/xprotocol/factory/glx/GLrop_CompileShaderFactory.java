package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CompileShader;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Converts CompileShader, whose body is a single 4-byte shader value, between raw and compressed
 * forms.
 */
@GLXRenderFactory(RawGLrop_CompileShader.class)
public final class GLrop_CompileShaderFactory implements IRenderCmdFactory<RawGLrop_CompileShader> {
	// ================================================================================
	public static final GLrop_CompileShaderFactory	instance	= new GLrop_CompileShaderFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompileShader readBody(int length, XByteBuffer buffer)
	/**
	 GLrop_CompileShader:
	 __0 4 GLuint shader
	 
	 */
	@Override
	public RawGLrop_CompileShader readBody(final int length, final XByteBuffer buffer) {
		int shader = buffer.getCARD32asInt();
		// The body is read as exactly 4 bytes whatever length says. length is only passed through
		// to the command.
		return new RawGLrop_CompileShader(GLXRenderOpcode.X_GLrop_CompileShaderARB, length, shader);
	}
	
	// <-- DECL: public RawGLrop_CompileShader readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_CompileShader command, XByteBuffer buffer)
	/**
	 GLrop_CompileShader:
	 __0 4 GLuint shader
	 
	 */
	@Override
	public void writeBody(RawGLrop_CompileShader command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.shader);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_CompileShader command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_CompileShader decode(int length,
	@Override
	public RawGLrop_CompileShader decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		// The sequence number and request caches play no part for this command. Only the shader
		// value is decoded.
		int shader = buffer.decodeCARD32asInt();
		return new RawGLrop_CompileShader(GLXRenderOpcode.X_GLrop_CompileShaderARB, length, shader);
	}
	
	// <-- DECL: public RawGLrop_CompileShader decode(int length,
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_CompileShader command,
	@Override
	public void encode(final RawGLrop_CompileShader command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.shader);
	}
	
	// <-- DECL: public void encode(RawGLrop_CompileShader command,
} // class GLrop_CompileShaderFactory
