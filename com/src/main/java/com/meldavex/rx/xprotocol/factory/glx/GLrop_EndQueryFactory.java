/*
 * Converts the EndQuery render command, whose body is a single 32-bit target word, between wire
 * bytes and a RawGLrop_EndQuery, using the raw buffer in readBody and writeBody and the compressed
 * stream in decode and encode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EndQuery;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EndQuery.class)
public final class GLrop_EndQueryFactory implements IRenderCmdFactory<RawGLrop_EndQuery> {
	public static final GLrop_EndQueryFactory instance=new GLrop_EndQueryFactory();

	@Override
	public RawGLrop_EndQuery readBody(int GLXRenderLength, XByteBuffer buffer) {
		// The target is the whole body, and all four methods move exactly this one word.
		int target=buffer.getCARD32asInt();
		return new RawGLrop_EndQuery(GLXRenderOpcode.X_GLrop_EndQuery,GLXRenderLength,target);
	}

	@Override
	public void writeBody(RawGLrop_EndQuery command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target);
	}

	@Override
	public RawGLrop_EndQuery decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int target=buffer.decodeCARD32asInt();
		return new RawGLrop_EndQuery(GLXRenderOpcode.X_GLrop_EndQuery,GLXRenderLength,target);
	}

	@Override
	public void encode(RawGLrop_EndQuery command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target);
	}
}
