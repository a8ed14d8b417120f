/*
 * Converts the disable render command, whose only field is a capability constant, between its
 * object form and both the plain wire layout and the compressed stream. The 32-bit value is
 * wrapped in RawGLConstant when read and unwrapped through its value field when written, so only
 * the raw int reaches the buffers. The shared instance is stateless.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Disable;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Disable.class)
public final class GLrop_DisableFactory implements IRenderCmdFactory<RawGLrop_Disable> {
	public static final GLrop_DisableFactory instance = new GLrop_DisableFactory();

	@Override
	public RawGLrop_Disable readBody(int length, XByteBuffer buffer) {
		// The body is exactly one CARD32. Nothing else is read here, so any bytes beyond it that
		// length implies are left unread by this method.
		int value = buffer.getCARD32asInt();
		RawGLConstant cap = new RawGLConstant(value);
		return new RawGLrop_Disable(GLXRenderOpcode.X_GLrop_Disable, length, cap);
	}
	
	@Override
	public void writeBody(RawGLrop_Disable command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.cap.value);
	}
	
	@Override
	public RawGLrop_Disable decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int value = buffer.decodeCARD32asInt();
		RawGLConstant cap = new RawGLConstant(value);
		return new RawGLrop_Disable(GLXRenderOpcode.X_GLrop_Disable, length, cap);
	}

	@Override
	public void encode(RawGLrop_Disable command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.cap.value);
	}
}
