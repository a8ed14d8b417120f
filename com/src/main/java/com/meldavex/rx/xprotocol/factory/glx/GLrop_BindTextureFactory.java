/*
 * Converts the GL BindTexture render command between its object form and two byte forms. readBody
 * and writeBody handle the plain wire layout through XByteBuffer. decode and encode handle the
 * compressed stream through XDecodeBuffer and XEncodeBuffer. Each pair must keep the same field
 * order, target then texture, or the reader takes one field for the other. The class holds no
 * state besides its shared instance, so every call works only on its arguments.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindTexture;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BindTexture.class)
public final class GLrop_BindTextureFactory implements IRenderCmdFactory<RawGLrop_BindTexture> {

	/**
	 * Single shared instance; the factory keeps no per-call state, so callers reuse it instead of
	 * constructing new ones.
	 */
	public static final GLrop_BindTextureFactory instance = new GLrop_BindTextureFactory();

	@Override
	public RawGLrop_BindTexture readBody(final int length, final XByteBuffer buffer) {
		// The 32-bit target enum is wrapped in RawGLConstant so that writeBody and encode can emit
		// it again through its value field.
		int value = buffer.getCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		final int texture = buffer.getCARD32asInt();
		return new RawGLrop_BindTexture(GLXRenderOpcode.X_GLrop_BindTexture, length, target, texture);
	}

	@Override
	public void writeBody(final RawGLrop_BindTexture command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target.value);
		buffer.putCARD32asInt(command.texture);
	}

	@Override
	public RawGLrop_BindTexture decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int value = buffer.decodeCARD32asInt();
		RawGLConstant target = new RawGLConstant(value);
		final int texture = buffer.decodeCARD32asInt();
		return new RawGLrop_BindTexture(GLXRenderOpcode.X_GLrop_BindTexture, length, target, texture);
	}

	@Override
	public void encode (RawGLrop_BindTexture command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target.value);
		buffer.encodeCARD32asInt(command.texture);
	}

}
