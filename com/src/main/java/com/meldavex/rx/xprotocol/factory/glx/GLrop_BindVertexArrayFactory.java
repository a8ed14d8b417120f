/*
 * Converts the vertex-array bind render command, whose body is one 32-bit array name, between
 * RawGLrop_BindVertexArray and two byte forms. Plain wire reads and writes go through XByteBuffer,
 * and compressed decode and encode go through the jdxpc buffers. The name is kept inside a
 * RawGL_BindVertexArray held in the command's cmd field, and both directions go through that
 * field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindVertexArray;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindVertexArray;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BindVertexArray.class)
public final class GLrop_BindVertexArrayFactory implements IRenderCmdFactory<RawGLrop_BindVertexArray> {

	public static final GLrop_BindVertexArrayFactory instance = new GLrop_BindVertexArrayFactory();

	@Override
	public RawGLrop_BindVertexArray readBody(final int length, final XByteBuffer buffer) {
		// The length argument does not size this read: the body is a fixed four bytes, and length
		// is only stored on the command.
		final int array = buffer.getCARD32asInt();
		final RawGL_BindVertexArray cmd = new RawGL_BindVertexArray(array);
		return new RawGLrop_BindVertexArray(GLXRenderOpcode.X_GLrop_BindVertexArrayNV, length, cmd);
	}

	@Override
	public void writeBody(final RawGLrop_BindVertexArray command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.cmd.array);
	}

	@Override
	public RawGLrop_BindVertexArray decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Mirrors readBody but takes the value from the compressed stream, so it must stay in step
		// with encode, which emits exactly one CARD32.
		final int array = buffer.decodeCARD32asInt();
		final RawGL_BindVertexArray cmd = new RawGL_BindVertexArray(array);
		return new RawGLrop_BindVertexArray(GLXRenderOpcode.X_GLrop_BindVertexArrayNV, length, cmd);
	}

	@Override
	public void encode (RawGLrop_BindVertexArray command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.cmd.array);
	}

}
