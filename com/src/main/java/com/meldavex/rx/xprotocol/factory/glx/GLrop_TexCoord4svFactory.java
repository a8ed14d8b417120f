/*
 * Converts the GLX render command holding four 16-bit texture coordinates between raw wire bytes
 * and the compressed stream. The raw methods go through XByteBuffer and the compressed ones
 * through the compressor's buffers, and each reader must take the same values its writer emits.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord4sv.class)
public final class GLrop_TexCoord4svFactory implements IRenderCmdFactory<RawGLrop_TexCoord4sv> {
	/**
	 * Holds no state, so this shared instance serves every such command.
	 */
	public static final GLrop_TexCoord4svFactory instance = new GLrop_TexCoord4svFactory();

	@Override
	public RawGLrop_TexCoord4sv readBody(final int length, final XByteBuffer buffer) {
		// Four INT16 values fill eight bytes, a multiple of four, so unlike the three-value form
		// no padding follows them.
		final short[] v = new short[4];

		buffer.getLISTofINT16(v);

		return new RawGLrop_TexCoord4sv(GLXRenderOpcode.X_GLrop_TexCoord4sv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord4sv command, final XByteBuffer buffer) {
		buffer.putLISTofINT16(command.v);
	}

	@Override
	public RawGLrop_TexCoord4sv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// Asks for the four values that encode writes, which keeps the compressed stream in step.
		final short[] v = buffer.decodeLISTofINT16(4);

		return new RawGLrop_TexCoord4sv(GLXRenderOpcode.X_GLrop_TexCoord4sv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord4sv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofINT16(command.v);
	}
}
