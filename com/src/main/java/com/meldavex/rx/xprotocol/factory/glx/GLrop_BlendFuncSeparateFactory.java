/*
 * Converts the separate blend-function render command between RawGLrop_BlendFuncSeparate and two
 * byte forms. The plain wire form goes through readBody and writeBody via XByteBuffer, and the
 * compressed form through decode and encode via the jdxpc buffers. The body is four 32-bit factors
 * in the order source RGB, destination RGB, source alpha, destination alpha. RGB pairs therefore
 * come before alpha pairs, rather than sources before destinations. All four methods follow that
 * order, and a change in one must be made in all, since any mismatch silently reassigns factors.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlendFuncSeparate;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlendFuncSeparate.class)
public final class GLrop_BlendFuncSeparateFactory implements IRenderCmdFactory<RawGLrop_BlendFuncSeparate> {

	public static final GLrop_BlendFuncSeparateFactory instance = new GLrop_BlendFuncSeparateFactory();

	@Override
	public RawGLrop_BlendFuncSeparate readBody(final int length, final XByteBuffer buffer) {
		// The four reads consume a fixed 16 bytes whatever the length, which is only carried into
		// the command object.
		final int sfactorRGB = buffer.getCARD32asInt();
		final int dfactorRGB = buffer.getCARD32asInt();
		final int sfactorAlpha = buffer.getCARD32asInt();
		final int dfactorAlpha = buffer.getCARD32asInt();
		return new RawGLrop_BlendFuncSeparate(GLXRenderOpcode.X_GLrop_BlendFuncSeparate, length, sfactorRGB, dfactorRGB, sfactorAlpha, dfactorAlpha);
	}

	@Override
	public void writeBody(final RawGLrop_BlendFuncSeparate command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.sfactorRGB);
		buffer.putCARD32asInt(command.dfactorRGB);
		buffer.putCARD32asInt(command.sfactorAlpha);
		buffer.putCARD32asInt(command.dfactorAlpha);
	}

	@Override
	public RawGLrop_BlendFuncSeparate decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		final int sfactorRGB = buffer.decodeCARD32asInt();
		final int dfactorRGB = buffer.decodeCARD32asInt();
		final int sfactorAlpha = buffer.decodeCARD32asInt();
		final int dfactorAlpha = buffer.decodeCARD32asInt();
		return new RawGLrop_BlendFuncSeparate(GLXRenderOpcode.X_GLrop_BlendFuncSeparate, length, sfactorRGB, dfactorRGB, sfactorAlpha, dfactorAlpha);
	}

	@Override
	public void encode (RawGLrop_BlendFuncSeparate command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		// Writes in the same sequence decode reads, which is what lets decode rebuild each factor
		// in its own field.
		buffer.encodeCARD32asInt(command.sfactorRGB);
		buffer.encodeCARD32asInt(command.dfactorRGB);
		buffer.encodeCARD32asInt(command.sfactorAlpha);
		buffer.encodeCARD32asInt(command.dfactorAlpha);
	}

}
