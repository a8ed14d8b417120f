/*
 * Converts the EdgeFlagv render command, whose body is a single flag byte, between wire bytes and
 * a RawGLrop_EdgeFlagv. readBody and writeBody handle the raw four-byte body, and decode and
 * encode handle the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EdgeFlagv;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EdgeFlagv.class)
public final class GLrop_EdgeFlagvFactory implements IRenderCmdFactory<RawGLrop_EdgeFlagv> {
	public static final GLrop_EdgeFlagvFactory instance=new GLrop_EdgeFlagvFactory();

	@Override
	public RawGLrop_EdgeFlagv readBody(int GLXRenderLength, XByteBuffer buffer) {
		byte flag=buffer.getCARD8asByte();
		// Skips 3 pad bytes to fill the 4-byte body; writeBody emits the same padding.
		buffer.skipPAD8(3);
		return new RawGLrop_EdgeFlagv(GLXRenderOpcode.X_GLrop_EdgeFlagv,GLXRenderLength,flag);
	}

	@Override
	public void writeBody(RawGLrop_EdgeFlagv command, XByteBuffer buffer) {
		buffer.putCARD8asByte(command.flag);
		buffer.putPAD8(3);
	}

	@Override
	public RawGLrop_EdgeFlagv decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// The compressed form carries only the flag, coded as an XBoolean enum, with no padding.
		byte flag=buffer.decodeENUMasByte(XBoolean.class);
		return new RawGLrop_EdgeFlagv(GLXRenderOpcode.X_GLrop_EdgeFlagv,GLXRenderLength,flag);
	}

	@Override
	public void encode(RawGLrop_EdgeFlagv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasByte(command.flag, XBoolean.class);
	}
}
