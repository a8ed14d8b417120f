/*
 * Translates the GLX render command carrying four double-precision texture coordinates between the
 * raw request body and the compressed stream. readBody and writeBody use XByteBuffer, while decode
 * and encode use the compressor's buffers; the supplied length is stored on the command as given.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord4dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord4dv.class)
public final class GLrop_TexCoord4dvFactory implements IRenderCmdFactory<RawGLrop_TexCoord4dv> {
	/**
	 * There is no per-call state, so one shared instance is enough for all callers.
	 */
	public static final GLrop_TexCoord4dvFactory instance = new GLrop_TexCoord4dvFactory();

	@Override
	public RawGLrop_TexCoord4dv readBody(final int length, final XByteBuffer buffer) {
		// Four FLOAT64 values fill 32 bytes, and the array length decides how many are read.
		final double[] v = new double[4];

		buffer.getLISTofFLOAT64(v);

		return new RawGLrop_TexCoord4dv(GLXRenderOpcode.X_GLrop_TexCoord4dv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord4dv command, final XByteBuffer buffer) {
		buffer.putLISTofFLOAT64(command.v);
	}

	@Override
	public RawGLrop_TexCoord4dv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// Must match the four values that encode writes so the compressed stream stays in step.
		final double[] v = buffer.decodeLISTofFLOAT64(4);

		return new RawGLrop_TexCoord4dv(GLXRenderOpcode.X_GLrop_TexCoord4dv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord4dv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
