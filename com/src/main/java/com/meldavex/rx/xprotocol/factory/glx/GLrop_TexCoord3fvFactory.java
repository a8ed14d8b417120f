/*
 * Maps the GLX render command with three single-precision texture coordinates between its raw wire
 * body and its compressed form. readBody builds the command from an XByteBuffer and writeBody
 * writes it back, while decode and encode do the same against the compressor's buffers; the value
 * count must match on both sides of each pair.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord3fv.class)
public final class GLrop_TexCoord3fvFactory implements IRenderCmdFactory<RawGLrop_TexCoord3fv> {
	/**
	 * No fields are kept between calls, so one instance serves all callers.
	 */
	public static final GLrop_TexCoord3fvFactory instance = new GLrop_TexCoord3fvFactory();

	@Override
	public RawGLrop_TexCoord3fv readBody(final int length, final XByteBuffer buffer) {
		// Three FLOAT32 values occupy 12 bytes, a multiple of four, so nothing is skipped after
		// them.
		final float[] v = new float[3];

		buffer.getLISTofFLOAT32(v);

		return new RawGLrop_TexCoord3fv(GLXRenderOpcode.X_GLrop_TexCoord3fv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord3fv command, final XByteBuffer buffer) {
		buffer.putLISTofFLOAT32(command.v);
	}

	@Override
	public RawGLrop_TexCoord3fv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		final float[] v = buffer.decodeLISTofFLOAT32(3);

		return new RawGLrop_TexCoord3fv(GLXRenderOpcode.X_GLrop_TexCoord3fv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord3fv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
