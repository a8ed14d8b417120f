/*
 * Converts the Enable render command, whose body is one 32-bit capability value, between wire
 * bytes and a RawGLrop_Enable. The raw pair and the compressed pair each move that single word,
 * wrapped in a RawGLConstant on read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Enable;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Enable.class)
public final class GLrop_EnableFactory implements IRenderCmdFactory<RawGLrop_Enable> {
	public static final GLrop_EnableFactory instance=new GLrop_EnableFactory();

	@Override
	public RawGLrop_Enable readBody(int GLXRenderLength, XByteBuffer buffer) {
		int value=buffer.getCARD32asInt();
		// The raw int is wrapped in a RawGLConstant; writeBody and encode write back its value
		// field unchanged.
		RawGLConstant cap=new RawGLConstant(value);
		return new RawGLrop_Enable(GLXRenderOpcode.X_GLrop_Enable,GLXRenderLength,cap);
	}

	@Override
	public void writeBody(RawGLrop_Enable command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.cap.value);
	}

	@Override
	public RawGLrop_Enable decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// The compressed form carries the same single word with no extra fields.
		int value=buffer.decodeCARD32asInt();
		RawGLConstant cap=new RawGLConstant(value);
		return new RawGLrop_Enable(GLXRenderOpcode.X_GLrop_Enable,GLXRenderLength,cap);
	}

	@Override
	public void encode(RawGLrop_Enable command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.cap.value);
	}
}
