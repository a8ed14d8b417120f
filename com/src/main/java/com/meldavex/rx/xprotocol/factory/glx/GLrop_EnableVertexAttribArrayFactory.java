/*
 * Converts the EnableVertexAttribArray render command, whose body is two 32-bit words, array then
 * index, between wire bytes and a RawGLrop_EnableVertexAttribArray. readBody and writeBody use the
 * raw buffer, decode and encode use the compressed stream, and all four keep the same field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_EnableVertexAttribArray;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_EnableVertexAttribArray.class)
public final class GLrop_EnableVertexAttribArrayFactory implements IRenderCmdFactory<RawGLrop_EnableVertexAttribArray> {
	public static final GLrop_EnableVertexAttribArrayFactory instance=new GLrop_EnableVertexAttribArrayFactory();

	@Override
	public RawGLrop_EnableVertexAttribArray readBody(int GLXRenderLength, XByteBuffer buffer) {
		// array is read before index, and each writer emits them in that order, so swapping either
		// pair would corrupt the fields.
		int array=buffer.getCARD32asInt();
		int index=buffer.getCARD32asInt();
		return new RawGLrop_EnableVertexAttribArray(GLXRenderOpcode.X_GLrop_EnableVertexAttribArray,GLXRenderLength,array,index);
	}

	@Override
	public void writeBody(RawGLrop_EnableVertexAttribArray command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.array);
		buffer.putCARD32asInt(command.index);
	}

	@Override
	public RawGLrop_EnableVertexAttribArray decode(int GLXRenderLength, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int array=buffer.decodeCARD32asInt();
		int index=buffer.decodeCARD32asInt();
		return new RawGLrop_EnableVertexAttribArray(GLXRenderOpcode.X_GLrop_EnableVertexAttribArray,GLXRenderLength,array,index);
	}

	@Override
	public void encode(RawGLrop_EnableVertexAttribArray command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.array);
		buffer.encodeCARD32asInt(command.index);
	}
}
