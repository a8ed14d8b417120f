/*
 * Converts the separate blend-equation render command between RawGLrop_BlendEquationSeparate and
 * two byte forms. The plain wire form goes through readBody and writeBody via XByteBuffer, and the
 * compressed form through decode and encode via the jdxpc buffers. The body is two 32-bit modes,
 * RGB first and alpha second, kept as plain ints rather than wrapped in RawGLConstant as the
 * single-mode command is. Every reader and writer must keep that order, since both fields share
 * one type and a swap would go unnoticed.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendEquationSeparate;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlendEquationSeparate.class)
public final class GLrop_BlendEquationSeparateFactory implements IRenderCmdFactory<RawGLrop_BlendEquationSeparate> {

	public static final GLrop_BlendEquationSeparateFactory instance = new GLrop_BlendEquationSeparateFactory();

	@Override
	public RawGLrop_BlendEquationSeparate readBody(final int length, final XByteBuffer buffer) {
		final int modeRGB = buffer.getCARD32asInt();
		final int modeAlpha = buffer.getCARD32asInt();
		return new RawGLrop_BlendEquationSeparate(GLXRenderOpcode.X_GLrop_BlendEquationSeparateEXT, length, modeRGB, modeAlpha);
	}

	@Override
	public void writeBody(final RawGLrop_BlendEquationSeparate command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.modeRGB);
		buffer.putCARD32asInt(command.modeAlpha);
	}

	@Override
	public RawGLrop_BlendEquationSeparate decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Reads the two values in the order encode writes them; nothing in these calls checks
		// which field a value belongs to.
		final int modeRGB = buffer.decodeCARD32asInt();
		final int modeAlpha = buffer.decodeCARD32asInt();
		return new RawGLrop_BlendEquationSeparate(GLXRenderOpcode.X_GLrop_BlendEquationSeparateEXT, length, modeRGB, modeAlpha);
	}

	@Override
	public void encode (RawGLrop_BlendEquationSeparate command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.modeRGB);
		buffer.encodeCARD32asInt(command.modeAlpha);
	}

}
