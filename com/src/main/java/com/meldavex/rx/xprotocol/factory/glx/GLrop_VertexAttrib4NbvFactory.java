/*
 * Converts the VertexAttrib4Nbv render command between a RawGLrop_VertexAttrib4Nbv object and
 * bytes, using readBody and writeBody for the raw body and decode and encode for the compressed
 * stream. Every path handles a CARD32 index followed by four INT8 values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nbv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib4Nbv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib4Nbv.class)
public final class GLrop_VertexAttrib4NbvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Nbv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib4NbvFactory instance = new GLrop_VertexAttrib4NbvFactory();

	@Override
	public RawGLrop_VertexAttrib4Nbv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final byte[] v = new byte[4];
		// Four bytes after the 4-byte index give an 8-byte body that is already aligned, so no
		// padding is read.
		buffer.getLISTofINT8(v);
		return new RawGLrop_VertexAttrib4Nbv(GLXRenderOpcode.X_GLrop_VertexAttrib4NbvARB, length,
				index, v);
	}

	/**
	 * Puts the fields back in the order readBody takes them: the index, then the four bytes.
	 */
	@Override
	public void writeBody(RawGLrop_VertexAttrib4Nbv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofINT8(command.v);
	}

	/**
	 * Reads the index and then a four-element byte list, the same sequence encode writes; both
	 * must change together.
	 */
	@Override
	public RawGLrop_VertexAttrib4Nbv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final byte[] v = buffer.decodeLISTofINT8(4);
		return new RawGLrop_VertexAttrib4Nbv(GLXRenderOpcode.X_GLrop_VertexAttrib4NbvARB, length,
				index, v);
	}

	/**
	 * Encodes the four bytes as a list of length four, which is the count that decode asks for.
	 */
	@Override
	public void encode(RawGLrop_VertexAttrib4Nbv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT8(command.v);
	}
}
