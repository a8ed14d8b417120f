/*
 * Converts the GLX DrawBuffers render command, a signed count followed by that many CARD32 buffer
 * values, between RawGLrop_DrawBuffers and the plain and compressed forms. The count read first
 * fixes how many values are read after it.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawBuffers;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Protocol encoder/decoder for GLrop_DrawBuffers.
 */
@GLXRenderFactory(RawGLrop_DrawBuffers.class)
public final class GLrop_DrawBuffersFactory implements IRenderCmdFactory<RawGLrop_DrawBuffers>
{
	/** Singleton instance. */
	public static final GLrop_DrawBuffersFactory instance = new GLrop_DrawBuffersFactory();
	
	@Override
	public RawGLrop_DrawBuffers readBody(
			final int length,
			final XByteBuffer buffer) {
		int arg_n;
		int[] arg_buffers;

		// read fields
		arg_n = buffer.getINT32();
		// Rejects a count that is negative or that would not fit: n values of 4 bytes each must
		// fit in length minus the 4-byte count. For length 16 the limit is (16 - 4) / 4 = 3, so n
		// = 4 throws before the array is allocated.
		if (arg_n < 0 || arg_n > (length - 4) / 4) {
			throw new IllegalArgumentException("Invalid DrawBuffers count: " + arg_n);
		}
		arg_buffers = new int[arg_n];
		buffer.getLISTofCARD32asInt(arg_buffers);
		

		return new RawGLrop_DrawBuffers(
				GLXRenderOpcode.X_GLrop_DrawBuffers,
				length,
				arg_n,
				arg_buffers);
	}

	@Override
	public void writeBody(
			final RawGLrop_DrawBuffers command,
			final XByteBuffer buffer) {
		// write fields
		buffer.putINT32(command.n); 
		buffer.putLISTofCARD32asInt(command.buffers); 
		
	}

	@Override
	public RawGLrop_DrawBuffers decode(
			final int length,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XDecodeBuffer buffer) {
		int arg_n;
		int[] arg_buffers;

		// read fields
		arg_n = buffer.decodeINT32();
		// decode takes the count straight from the stream and has decodeLISTofCARD32asInt read
		// that many values.
		arg_buffers = buffer.decodeLISTofCARD32asInt(arg_n);
		

		return new RawGLrop_DrawBuffers(
				GLXRenderOpcode.X_GLrop_DrawBuffers,
				length,
				arg_n,
				arg_buffers);
	}

	@Override
	public void encode(
			final RawGLrop_DrawBuffers command,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XEncodeBuffer buffer) {
		// write fields
		buffer.encodeINT32(command.n); 
		// Count first, then the list, which is the order decode reads them in.
		buffer.encodeLISTofCARD32asInt(command.buffers); 
		
	}
}
