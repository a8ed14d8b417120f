/*
 * Converts the GLX render command holding one depth-mask flag between its object form and two byte
 * layouts: readBody and writeBody handle the plain wire form, while decode and encode handle the
 * compressed stream. The shared instance holds no state, so one object serves every caller. Each
 * method must read fields in the order its partner writes them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthMask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_DepthMask.class)
public final class GLrop_DepthMaskFactory implements IRenderCmdFactory<RawGLrop_DepthMask> {
	public static final GLrop_DepthMaskFactory instance = new GLrop_DepthMaskFactory();

	@Override
	public RawGLrop_DepthMask readBody(int length, XByteBuffer buffer) {
		// The flag takes one byte followed by three pad bytes, filling a 4-byte slot, so the pad
		// must be skipped to leave the buffer at the next field.
		byte flag = buffer.getCARD8asByte();
		buffer.skipPAD8(3);
		return new RawGLrop_DepthMask(GLXRenderOpcode.X_GLrop_DepthMask, length, flag);
	}
	
	@Override
	public void writeBody(RawGLrop_DepthMask command, XByteBuffer buffer) {
		buffer.putCARD8asByte(command.flag);
		buffer.putPAD8(3);
	}
	
	@Override
	public RawGLrop_DepthMask decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// The compressed form carries the flag as an XBoolean enum value with no padding, so
		// nothing is skipped here.
		byte flag = buffer.decodeENUMasByte(XBoolean.class);
		return new RawGLrop_DepthMask(GLXRenderOpcode.X_GLrop_DepthMask, length, flag);
	}

	@Override
	public void encode(RawGLrop_DepthMask command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasByte(command.flag, XBoolean.class);
	}
}
