/*
 * Carries the GLX render command with three 32-bit integer texture coordinates across the raw
 * request path and the compressed path. Raw bytes flow through readBody and writeBody, and
 * compressed data flows through decode and encode, which must agree on count and order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord3iv.class)
public final class GLrop_TexCoord3ivFactory implements IRenderCmdFactory<RawGLrop_TexCoord3iv> {
	/**
	 * A shared stateless instance, reused for every command of this type.
	 */
	public static final GLrop_TexCoord3ivFactory instance = new GLrop_TexCoord3ivFactory();

	@Override
	public RawGLrop_TexCoord3iv readBody(final int length, final XByteBuffer buffer) {
		// The array is sized to three, so the read consumes 12 bytes and leaves the buffer
		// aligned.
		final int[] v = new int[3];

		buffer.getLISTofINT32(v);

		return new RawGLrop_TexCoord3iv(GLXRenderOpcode.X_GLrop_TexCoord3iv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord3iv command, final XByteBuffer buffer) {
		buffer.putLISTofINT32(command.v);
	}

	@Override
	public RawGLrop_TexCoord3iv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// A count other than three here would put decoding out of step with what encode emitted.
		final int[] v = buffer.decodeLISTofINT32(3);

		return new RawGLrop_TexCoord3iv(GLXRenderOpcode.X_GLrop_TexCoord3iv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord3iv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofINT32(command.v);
	}
}
