/*
 * Converts the VertexAttrib4Nsv render command between a RawGLrop_VertexAttrib4Nsv object and
 * bytes, using readBody and writeBody for the raw body and decode and encode for the compressed
 * stream. Every path handles a CARD32 index followed by four INT16 values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nsv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib4Nsv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib4Nsv.class)
public final class GLrop_VertexAttrib4NsvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Nsv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib4NsvFactory instance = new GLrop_VertexAttrib4NsvFactory();

	@Override
	public RawGLrop_VertexAttrib4Nsv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final short[] v = new short[4];
		// Four shorts fill 8 bytes and make a 12-byte body with the index, so unlike the
		// three-short factories above, no pad bytes are skipped.
		buffer.getLISTofINT16(v);
		return new RawGLrop_VertexAttrib4Nsv(GLXRenderOpcode.X_GLrop_VertexAttrib4NsvARB, length,
				index, v);
	}

	/**
	 * Mirrors readBody: the index, then the four shorts, with no padding.
	 */
	@Override
	public void writeBody(RawGLrop_VertexAttrib4Nsv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofINT16(command.v);
	}

	/**
	 * Reads the same index-then-values order that encode writes, taking a fixed count of four
	 * shorts.
	 */
	@Override
	public RawGLrop_VertexAttrib4Nsv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final short[] v = buffer.decodeLISTofINT16(4);
		return new RawGLrop_VertexAttrib4Nsv(GLXRenderOpcode.X_GLrop_VertexAttrib4NsvARB, length,
				index, v);
	}

	/**
	 * Keeps the order and count that decode expects.
	 */
	@Override
	public void encode(RawGLrop_VertexAttrib4Nsv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT16(command.v);
	}
}
