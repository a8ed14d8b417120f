/*
 * Converts the blend-function render command between RawGLrop_BlendFunc and two byte forms: the
 * plain wire form through readBody and writeBody, and the compressed form through decode and
 * encode. The body is a source factor then a destination factor, as two 32-bit ints. Every method
 * handles sfactor before dfactor, and readers and writers must keep that pairing because both
 * values have the same type. The factors are stored as read, with no check against known values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlendFunc.class)
public final class GLrop_BlendFuncFactory implements IRenderCmdFactory<RawGLrop_BlendFunc> {

	public static final GLrop_BlendFuncFactory instance = new GLrop_BlendFuncFactory();

	@Override
	public RawGLrop_BlendFunc readBody(final int length, final XByteBuffer buffer) {
		final int sfactor = buffer.getCARD32asInt();
		final int dfactor = buffer.getCARD32asInt();
		// length is stored on the command unchanged; the body itself is a fixed eight bytes.
		return new RawGLrop_BlendFunc(GLXRenderOpcode.X_GLrop_BlendFunc, length, sfactor, dfactor);
	}

	@Override
	public void writeBody(final RawGLrop_BlendFunc command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.sfactor);
		buffer.putCARD32asInt(command.dfactor);
	}

	@Override
	public RawGLrop_BlendFunc decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final int sfactor = buffer.decodeCARD32asInt();
		final int dfactor = buffer.decodeCARD32asInt();
		return new RawGLrop_BlendFunc(GLXRenderOpcode.X_GLrop_BlendFunc, length, sfactor, dfactor);
	}

	@Override
	public void encode (RawGLrop_BlendFunc command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.sfactor);
		buffer.encodeCARD32asInt(command.dfactor);
	}

}
