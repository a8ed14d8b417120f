/*
 * Converts the GLX DrawElements render command between RawGLrop_DrawElements and the plain and
 * compressed forms. The body has a fixed size: a 64-bit indices offset followed by three CARD32
 * values for mode, count and type, 20 bytes in all. For that reason length is passed through to
 * the command and never used to size a read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawElements;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Protocol encoder/decoder for GLrop_DrawElements.
 */
@GLXRenderFactory(RawGLrop_DrawElements.class)
public final class GLrop_DrawElementsFactory implements IRenderCmdFactory<RawGLrop_DrawElements>
{
	/** Singleton instance. */
	public static final GLrop_DrawElementsFactory instance = new GLrop_DrawElementsFactory();
	
	@Override
	public RawGLrop_DrawElements readBody(
			final int length,
			final XByteBuffer buffer) {
		long arg_indicesOffset;
		int arg_mode;
		int arg_count;
		int arg_type;

		// read fields
		arg_indicesOffset = buffer.getINT64();
		arg_mode = buffer.getCARD32asInt();
		arg_count = buffer.getCARD32asInt();
		arg_type = buffer.getCARD32asInt();
		

		return new RawGLrop_DrawElements(
				GLXRenderOpcode.X_GLrop_DrawElements,
				length,
				arg_indicesOffset,
				arg_mode,
				arg_count,
				arg_type);
	}

	@Override
	public void writeBody(
			final RawGLrop_DrawElements command,
			final XByteBuffer buffer) {
		// write fields
		buffer.putINT64(command.indicesOffset); 
		buffer.putCARD32asInt(command.mode); 
		buffer.putCARD32asInt(command.count); 
		buffer.putCARD32asInt(command.type); 
		
	}

	/**
	 * No bounds check is needed here, because decode reads a fixed set of four values whatever the
	 * length.
	 */
	@Override
	public RawGLrop_DrawElements decode(
			final int length,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XDecodeBuffer buffer) {
		long arg_indicesOffset;
		int arg_mode;
		int arg_count;
		int arg_type;

		// read fields
		arg_indicesOffset = buffer.decodeINT64();
		arg_mode = buffer.decodeCARD32asInt();
		arg_count = buffer.decodeCARD32asInt();
		arg_type = buffer.decodeCARD32asInt();
		

		return new RawGLrop_DrawElements(
				GLXRenderOpcode.X_GLrop_DrawElements,
				length,
				arg_indicesOffset,
				arg_mode,
				arg_count,
				arg_type);
	}

	/**
	 * Emits the same four fields in the order decode consumes them; the sequence-number and
	 * request caches are not consulted.
	 */
	@Override
	public void encode(
			final RawGLrop_DrawElements command,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XEncodeBuffer buffer) {
		// write fields
		buffer.encodeINT64(command.indicesOffset); 
		buffer.encodeCARD32asInt(command.mode); 
		buffer.encodeCARD32asInt(command.count); 
		buffer.encodeCARD32asInt(command.type); 
		
	}
}
