/*
 * Converts the VertexAttrib3svNV render command between a RawGLrop_VertexAttrib3svNV object and
 * bytes, with readBody and writeBody for the raw body and decode and encode for the compressed
 * stream. Every path handles a CARD32 index and three INT16 values, and the raw body alone carries
 * two trailing pad bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3svNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib3svNV render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib3svNV.class)
public final class GLrop_VertexAttrib3svNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3svNV> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib3svNVFactory instance = new GLrop_VertexAttrib3svNVFactory();

	@Override
	public RawGLrop_VertexAttrib3svNV readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final short[] v = new short[3];
		buffer.getLISTofINT16(v);
		// The index and three shorts fill 4 + 6 = 10 bytes; skipping 2 pad bytes consumes the full
		// 12-byte body.
		buffer.skipPAD8(2);
		return new RawGLrop_VertexAttrib3svNV(GLXRenderOpcode.X_GLrop_VertexAttrib3svNV, length,
				index, v);
	}

	@Override
	public void writeBody(RawGLrop_VertexAttrib3svNV command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofINT16(command.v);
		// Writes the 2 pad bytes back so the body keeps its 12-byte size and four-byte alignment.
		buffer.putPAD8(2);
	}

	@Override
	public RawGLrop_VertexAttrib3svNV decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final short[] v = buffer.decodeLISTofINT16(3);
		return new RawGLrop_VertexAttrib3svNV(GLXRenderOpcode.X_GLrop_VertexAttrib3svNV, length,
				index, v);
	}

	/**
	 * Unlike writeBody, emits no padding; decode reads back exactly the index and three shorts
	 * written here.
	 */
	@Override
	public void encode(RawGLrop_VertexAttrib3svNV command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT16(command.v);
	}
}
