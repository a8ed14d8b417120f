/*
 * Converts the disable-vertex-attrib-array render command, two CARD32 fields named array and
 * index, between its object form and both the plain wire layout and the compressed stream. Readers
 * and writers on each path must keep the array-then-index order. Both fields are ints of the same
 * width, so a swap would not fail but would silently exchange them. The shared instance holds no
 * state.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DisableVertexAttribArray;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_DisableVertexAttribArray.class)
public final class GLrop_DisableVertexAttribArrayFactory implements IRenderCmdFactory<RawGLrop_DisableVertexAttribArray> {
	public static final GLrop_DisableVertexAttribArrayFactory instance = new GLrop_DisableVertexAttribArrayFactory();

	@Override
	public RawGLrop_DisableVertexAttribArray readBody(int length, XByteBuffer buffer) {
		// The 8-byte body is read with no padding and no range check; length is only passed into
		// the command.
		int array = buffer.getCARD32asInt();
		int index = buffer.getCARD32asInt();
		return new RawGLrop_DisableVertexAttribArray(GLXRenderOpcode.X_GLrop_DisableVertexAttribArray, length, array, index);
	}
	
	@Override
	public void writeBody(RawGLrop_DisableVertexAttribArray command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.array);
		buffer.putCARD32asInt(command.index);
	}
	
	@Override
	public RawGLrop_DisableVertexAttribArray decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Uses the compressor's CARD32 coding, mirroring encode field for field.
		int array = buffer.decodeCARD32asInt();
		int index = buffer.decodeCARD32asInt();
		return new RawGLrop_DisableVertexAttribArray(GLXRenderOpcode.X_GLrop_DisableVertexAttribArray, length, array, index);
	}

	@Override
	public void encode(RawGLrop_DisableVertexAttribArray command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.array);
		buffer.encodeCARD32asInt(command.index);
	}
}
