/*
 * Converts the GLX render command holding two 16-bit texture coordinates between raw wire bytes
 * and the compressed stream. readBody and writeBody handle the XByteBuffer form, while decode and
 * encode handle the compressor's buffers, and each pair must agree on count and order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord2sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord2sv.class)
public final class GLrop_TexCoord2svFactory implements IRenderCmdFactory<RawGLrop_TexCoord2sv> {
	/**
	 * The factory keeps no state, so this one shared instance serves every such command.
	 */
	public static final GLrop_TexCoord2svFactory instance = new GLrop_TexCoord2svFactory();

	@Override
	public RawGLrop_TexCoord2sv readBody(final int length, final XByteBuffer buffer) {
		// Two INT16 values take four bytes, already 4-byte aligned, so no padding follows them.
		final short[] v = new short[2];

		buffer.getLISTofINT16(v);

		return new RawGLrop_TexCoord2sv(GLXRenderOpcode.X_GLrop_TexCoord2sv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord2sv command, final XByteBuffer buffer) {
		buffer.putLISTofINT16(command.v);
	}

	@Override
	public RawGLrop_TexCoord2sv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// Must ask for the same two values that encode writes, or the compressed stream falls out
		// of step.
		final short[] v = buffer.decodeLISTofINT16(2);

		return new RawGLrop_TexCoord2sv(GLXRenderOpcode.X_GLrop_TexCoord2sv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord2sv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofINT16(command.v);
	}
}
