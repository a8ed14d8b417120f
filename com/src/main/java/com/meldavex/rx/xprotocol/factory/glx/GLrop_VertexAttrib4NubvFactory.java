/*
 * Converts the VertexAttrib4Nubv render command between a RawGLrop_VertexAttrib4Nubv object and
 * bytes, with readBody and writeBody for the raw body and decode and encode for the compressed
 * stream. Each path handles a CARD32 index followed by four 8-bit values held in a byte array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib4Nubv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib4Nubv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib4Nubv.class)
public final class GLrop_VertexAttrib4NubvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib4Nubv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib4NubvFactory instance = new GLrop_VertexAttrib4NubvFactory();

	@Override
	public RawGLrop_VertexAttrib4Nubv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final byte[] v = new byte[4];
		// Passes true as an extra argument, unlike the four-byte read in the Nbv factory; the body
		// is 4 + 4 = 8 bytes, so no padding follows.
		buffer.getLISTofINT8(v, true);
		return new RawGLrop_VertexAttrib4Nubv(GLXRenderOpcode.X_GLrop_VertexAttrib4NubvARB,
				length, index, v);
	}

	@Override
	public void writeBody(RawGLrop_VertexAttrib4Nubv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		// Writes with the same true argument that readBody used, so the two raw paths stay alike.
		buffer.putLISTofINT8(command.v, true);
	}

	@Override
	public RawGLrop_VertexAttrib4Nubv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		// The compressed path takes no such argument: decode reads the index and a plain
		// four-element byte list, just as encode writes them.
		final int index = buffer.decodeCARD32asInt();
		final byte[] v = buffer.decodeLISTofINT8(4);
		return new RawGLrop_VertexAttrib4Nubv(GLXRenderOpcode.X_GLrop_VertexAttrib4NubvARB,
				length, index, v);
	}

	@Override
	public void encode(RawGLrop_VertexAttrib4Nubv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofINT8(command.v);
	}
}
