/*
 * Converts the GLX render command with three 16-bit texture coordinates between raw wire bytes and
 * the compressed stream. The raw path reads and writes two padding bytes after the values, while
 * decode and encode move only the three values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord3sv.class)
public final class GLrop_TexCoord3svFactory implements IRenderCmdFactory<RawGLrop_TexCoord3sv> {
	/**
	 * Holds no state, so this shared instance serves every such command.
	 */
	public static final GLrop_TexCoord3svFactory instance = new GLrop_TexCoord3svFactory();

	@Override
	public RawGLrop_TexCoord3sv readBody(final int length, final XByteBuffer buffer) {
		final short[] v = new short[3];

		buffer.getLISTofINT16(v);
		// three INT16 values are followed by two bytes of padding
		buffer.skipPAD8(2);

		return new RawGLrop_TexCoord3sv(GLXRenderOpcode.X_GLrop_TexCoord3sv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord3sv command, final XByteBuffer buffer) {
		buffer.putLISTofINT16(command.v);
		// Mirrors the skip in readBody, so the written body is also eight bytes.
		buffer.putPAD8(2);
	}

	@Override
	public RawGLrop_TexCoord3sv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		final short[] v = buffer.decodeLISTofINT16(3);

		return new RawGLrop_TexCoord3sv(GLXRenderOpcode.X_GLrop_TexCoord3sv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord3sv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofINT16(command.v);
	}
}
