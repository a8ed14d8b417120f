/*
 * Moves the VertexAttrib3sv render command between a RawGLrop_VertexAttrib3sv object and bytes,
 * through readBody and writeBody for the raw body and through decode and encode for the compressed
 * stream. The layout is a CARD32 index and three INT16 values, and only the raw body adds padding
 * after them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib3sv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib3sv.class)
public final class GLrop_VertexAttrib3svFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3sv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib3svFactory instance = new GLrop_VertexAttrib3svFactory();

	@Override
	public RawGLrop_VertexAttrib3sv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final short[] v = new short[3];
		buffer.getLISTofINT16(v);
		// Three shorts take 6 bytes, so 2 pad bytes bring the body from 4 + 6 = 10 up to 12, a
		// multiple of four.
		buffer.skipPAD8(2);
		return new RawGLrop_VertexAttrib3sv(GLXRenderOpcode.X_GLrop_VertexAttrib3svARB, length,
				index, v);
	}

	@Override
	public void writeBody(RawGLrop_VertexAttrib3sv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofINT16(command.v);
		// Restores the same 2 pad bytes that readBody skipped, keeping the written body at 12
		// bytes.
		buffer.putPAD8(2);
	}

	@Override
	public RawGLrop_VertexAttrib3sv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		// The compressed stream holds no padding: decode reads only the index and three shorts,
		// matching what encode writes.
		final int index = buffer.decodeCARD32asInt();
		final short[] v = buffer.decodeLISTofINT16(3);
		return new RawGLrop_VertexAttrib3sv(GLXRenderOpcode.X_GLrop_VertexAttrib3svARB, length,
				index, v);
	}

	@Override
	public void encode(RawGLrop_VertexAttrib3sv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT16(command.v);
	}
}
