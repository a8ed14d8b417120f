/*
 * Converts the VertexAttrib4Niv render command between a RawGLrop_VertexAttrib4Niv object and
 * bytes, using readBody and writeBody for the raw body and decode and encode for the compressed
 * stream. Every path handles a CARD32 index followed by four INT32 values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Niv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib4Niv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib4Niv.class)
public final class GLrop_VertexAttrib4NivFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Niv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib4NivFactory instance = new GLrop_VertexAttrib4NivFactory();

	@Override
	public RawGLrop_VertexAttrib4Niv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final int[] v = new int[4];
		// Fills all four ints, so readBody consumes 4 + 4 × 4 = 20 bytes, a multiple of four with
		// no padding.
		buffer.getLISTofINT32(v);
		return new RawGLrop_VertexAttrib4Niv(GLXRenderOpcode.X_GLrop_VertexAttrib4NivARB, length,
				index, v);
	}

	/**
	 * Writes the index and then the four ints, in the order readBody reads them.
	 */
	@Override
	public void writeBody(RawGLrop_VertexAttrib4Niv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofINT32(command.v);
	}

	/**
	 * Follows the order encode uses, index first, and asks for exactly four ints; a different
	 * count here would shift every field after it.
	 */
	@Override
	public RawGLrop_VertexAttrib4Niv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final int[] v = buffer.decodeLISTofINT32(4);
		return new RawGLrop_VertexAttrib4Niv(GLXRenderOpcode.X_GLrop_VertexAttrib4NivARB, length,
				index, v);
	}

	@Override
	public void encode(RawGLrop_VertexAttrib4Niv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT32(command.v);
	}
}
