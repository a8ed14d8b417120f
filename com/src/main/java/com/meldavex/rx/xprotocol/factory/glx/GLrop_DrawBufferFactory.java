/*
 * Converts the GLX DrawBuffer render command, whose only body field is a single 4-byte mode
 * constant, between RawGLrop_DrawBuffer and the plain (readBody/writeBody) and compressed
 * (decode/encode) forms.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawBuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Protocol encoder/decoder for GLrop_DrawBuffer.
 */
@GLXRenderFactory(RawGLrop_DrawBuffer.class)
public final class GLrop_DrawBufferFactory implements IRenderCmdFactory<RawGLrop_DrawBuffer>
{
	/** Singleton instance. */
	public static final GLrop_DrawBufferFactory instance = new GLrop_DrawBufferFactory();
	
	/**
	 * The body is always exactly one CARD32, so length sizes nothing here and is only passed
	 * through to the command object.
	 */
	@Override
	public RawGLrop_DrawBuffer readBody(
			final int length,
			final XByteBuffer buffer) {
		int mode0Value;
		RawGLConstant arg_mode;

		// read fields
		mode0Value = buffer.getCARD32asInt();
		arg_mode = new RawGLConstant(mode0Value);
		

		return new RawGLrop_DrawBuffer(
				GLXRenderOpcode.X_GLrop_DrawBuffer,
				length,
				arg_mode);
	}

	/**
	 * Writes only the mode value. The length stored in the command is not emitted, so readBody
	 * gets it back from its caller rather than from these bytes.
	 */
	@Override
	public void writeBody(
			final RawGLrop_DrawBuffer command,
			final XByteBuffer buffer) {
		// write fields
		buffer.putCARD32asInt(command.mode.value); 
		
	}

	/**
	 * Reads the single mode value from the position where encode wrote it. The seqNumCache and
	 * requestCache arguments are not used, here or in encode.
	 */
	@Override
	public RawGLrop_DrawBuffer decode(
			final int length,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XDecodeBuffer buffer) {
		int mode0Value;
		RawGLConstant arg_mode;

		// read fields
		mode0Value = buffer.decodeCARD32asInt();
		arg_mode = new RawGLConstant(mode0Value);
		

		return new RawGLrop_DrawBuffer(
				GLXRenderOpcode.X_GLrop_DrawBuffer,
				length,
				arg_mode);
	}

	@Override
	public void encode(
			final RawGLrop_DrawBuffer command,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XEncodeBuffer buffer) {
		// write fields
		buffer.encodeCARD32asInt(command.mode.value); 
		
	}
}
