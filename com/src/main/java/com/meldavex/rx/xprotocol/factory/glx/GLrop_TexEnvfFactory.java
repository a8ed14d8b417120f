/*
 * Converts the GLX TexEnvf render command, made of two 32-bit integers and one float, between raw
 * wire bytes and the compressed stream. Each of the four methods handles target, pname and param
 * in that order, and each paired reader and writer must keep that order exactly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexEnvf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexEnvf.class)
public final class GLrop_TexEnvfFactory implements IRenderCmdFactory<RawGLrop_TexEnvf> {
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	public static final GLrop_TexEnvfFactory instance = new GLrop_TexEnvfFactory();

	@Override
	public RawGLrop_TexEnvf readBody(final int length, final XByteBuffer buffer) {
		// Three 4-byte fields make a 12-byte body with no padding.
		final int target = buffer.getCARD32asInt();
		final int pname = buffer.getCARD32asInt();
		final float param = buffer.getFLOAT32();

		return new RawGLrop_TexEnvf(GLXRenderOpcode.X_GLrop_TexEnvf, length, target, pname, param);
	}

	@Override
	public void writeBody(final RawGLrop_TexEnvf command, final XByteBuffer buffer) {
		// The write order must match the read order in readBody, or a round trip would swap target
		// and pname.
		buffer.putCARD32asInt(command.target);
		buffer.putCARD32asInt(command.pname);
		buffer.putFLOAT32(command.param);
	}

	@Override
	public RawGLrop_TexEnvf decode(final int length, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XDecodeBuffer buffer) {
		final int target = buffer.decodeCARD32asInt();
		final int pname = buffer.decodeCARD32asInt();
		final float param = buffer.decodeFLOAT32();

		return new RawGLrop_TexEnvf(GLXRenderOpcode.X_GLrop_TexEnvf, length, target, pname, param);
	}

	@Override
	public void encode(final RawGLrop_TexEnvf command, final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache, final XEncodeBuffer buffer) {
		// The order here must match decode, which reads target, pname and then param from the
		// compressed stream.
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeCARD32asInt(command.pname);
		buffer.encodeFLOAT32(command.param);
	}
}
