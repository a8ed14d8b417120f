/*
 * Converts the blend-equation render command, a single 32-bit mode enum, between
 * RawGLrop_BlendEquation and two byte forms: the plain wire form through readBody and writeBody,
 * and the compressed form through decode and encode. The mode is wrapped in RawGLConstant on the
 * way in and unwrapped through its value field on the way out, so both forms carry only the raw
 * integer. Both readers tag the command with X_GLrop_BlendEquationEXT.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendEquation;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlendEquation.class)
public final class GLrop_BlendEquationFactory implements IRenderCmdFactory<RawGLrop_BlendEquation> {

	public static final GLrop_BlendEquationFactory instance = new GLrop_BlendEquationFactory();

	@Override
	public RawGLrop_BlendEquation readBody(final int length, final XByteBuffer buffer) {
		// The integer is kept as read, with no check against known modes, so unknown values pass
		// through to writeBody unchanged.
		final int value = buffer.getCARD32asInt();
		RawGLConstant mode = new RawGLConstant(value);
		return new RawGLrop_BlendEquation(GLXRenderOpcode.X_GLrop_BlendEquationEXT, length, mode);
	}

	@Override
	public void writeBody(final RawGLrop_BlendEquation command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.mode.value);
	}

	@Override
	public RawGLrop_BlendEquation decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final int value = buffer.decodeCARD32asInt();
		RawGLConstant mode = new RawGLConstant(value);
		return new RawGLrop_BlendEquation(GLXRenderOpcode.X_GLrop_BlendEquationEXT, length, mode);
	}

	@Override
	public void encode (RawGLrop_BlendEquation command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.mode.value);
	}

}
