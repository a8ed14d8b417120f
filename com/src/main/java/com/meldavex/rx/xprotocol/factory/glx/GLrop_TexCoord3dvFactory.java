/*
 * Translates the GLX render command carrying three double-precision texture coordinates between
 * the raw request body and the compressed stream. The raw path goes through XByteBuffer in
 * readBody and writeBody, and the compressed path through decode and encode; the caller's length
 * is passed on to the command unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord3dv.class)
public final class GLrop_TexCoord3dvFactory implements IRenderCmdFactory<RawGLrop_TexCoord3dv> {
	/**
	 * Stateless, so a single shared instance handles every command of this type.
	 */
	public static final GLrop_TexCoord3dvFactory instance = new GLrop_TexCoord3dvFactory();

	@Override
	public RawGLrop_TexCoord3dv readBody(final int length, final XByteBuffer buffer) {
		// The array's size fixes the read at three FLOAT64 values, or 24 bytes, which needs no
		// padding.
		final double[] v = new double[3];

		buffer.getLISTofFLOAT64(v);

		return new RawGLrop_TexCoord3dv(GLXRenderOpcode.X_GLrop_TexCoord3dv, length, v);
	}

	@Override
	public void writeBody(final RawGLrop_TexCoord3dv command, final XByteBuffer buffer) {
		buffer.putLISTofFLOAT64(command.v);
	}

	@Override
	public RawGLrop_TexCoord3dv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		// Reads back exactly the three values that encode puts into the compressed stream.
		final double[] v = buffer.decodeLISTofFLOAT64(3);

		return new RawGLrop_TexCoord3dv(GLXRenderOpcode.X_GLrop_TexCoord3dv, length, v);
	}

	@Override
	public void encode(final RawGLrop_TexCoord3dv command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		buffer.encodeLISTofFLOAT64(command.v);
	}
}
