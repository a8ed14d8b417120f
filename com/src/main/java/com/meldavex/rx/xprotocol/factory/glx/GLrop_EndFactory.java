/*
 * Converts the End render command, which has an empty body: every method reads or writes no bytes,
 * and the object carries only the opcode and the length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_End;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_End.class)
public final class GLrop_EndFactory implements IRenderCmdFactory<RawGLrop_End> {
	public static final GLrop_EndFactory instance=new GLrop_EndFactory();

	@Override
	public RawGLrop_End readBody(int GLXRenderLength, XByteBuffer buffer) {
		return new RawGLrop_End(GLXRenderOpcode.X_GLrop_End,GLXRenderLength);
	}

	/**
	 * Nothing to write, because the body is empty.
	 */
	@Override
	public void writeBody(RawGLrop_End command, XByteBuffer buffer) {}

	@Override
	public RawGLrop_End decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		return new RawGLrop_End(GLXRenderOpcode.X_GLrop_End,GLXRenderLength);
	}

	/**
	 * Nothing to encode either, which keeps this in step with decode.
	 */
	@Override
	public void encode(RawGLrop_End command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {}
}
