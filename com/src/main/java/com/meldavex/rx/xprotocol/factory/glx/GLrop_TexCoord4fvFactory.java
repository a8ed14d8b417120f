/*
 * Maps the GLX render command with four single-precision texture coordinates between its raw wire
 * body and its compressed form. The raw pair works on XByteBuffer and the compressed pair on the
 * compressor's buffers; each reader must consume exactly what its writer produced.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord4fv.class)
public final class GLrop_TexCoord4fvFactory implements IRenderCmdFactory<RawGLrop_TexCoord4fv> {
	/**
	 * Stateless, so every command of this type can share this instance.
	 */
	public static final GLrop_TexCoord4fvFactory instance = new GLrop_TexCoord4fvFactory();

	@Override
	public RawGLrop_TexCoord4fv readBody(final int length, final XByteBuffer buffer) {
		// Four FLOAT32 values take 16 bytes, already aligned, so no padding is skipped.
		final float[] v = new float[4];

		buffer.getLISTofFLOAT32(v);

		return new RawGLrop_TexCoord4fv(GLXRenderOpcode.X_GLrop_TexCoord4fv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord4fv command, final XByteBuffer buffer) {
		buffer.putLISTofFLOAT32(command.v);
	}

	@Override
	public RawGLrop_TexCoord4fv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// Reads four values to match encode; a different count would misread everything that
		// follows.
		final float[] v = buffer.decodeLISTofFLOAT32(4);

		return new RawGLrop_TexCoord4fv(GLXRenderOpcode.X_GLrop_TexCoord4fv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord4fv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
