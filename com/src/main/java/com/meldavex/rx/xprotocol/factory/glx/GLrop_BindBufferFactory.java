/*
 * Converts the GLX BindBuffer render command between raw bytes and the compressed stream, keeping
 * its two values inside a RawGL_BindBuffer that the command holds as cmd. All four methods use the
 * same order, target first. The factory is a stateless singleton that ignores both caches and
 * keeps the given length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindBuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindBuffer body: target then buffer, both CARD32, held in a RawGL_BindBuffer.
 */
@GLXRenderFactory(RawGLrop_BindBuffer.class)
public final class GLrop_BindBufferFactory implements IRenderCmdFactory<RawGLrop_BindBuffer> {

	public static final GLrop_BindBufferFactory instance = new GLrop_BindBufferFactory();

	@Override
	public RawGLrop_BindBuffer readBody(final int length, final XByteBuffer buffer) {
		final int target = buffer.getCARD32asInt();
		// The local is named bufferName because buffer already names the XByteBuffer parameter;
		// the value is stored in the RawGL_BindBuffer field that is read back as cmd.buffer.
		final int bufferName = buffer.getCARD32asInt();
		final RawGL_BindBuffer cmd = new RawGL_BindBuffer(target, bufferName);
		return new RawGLrop_BindBuffer(GLXRenderOpcode.X_GLrop_BindBuffer, length, cmd);
	}

	@Override
	public void writeBody(final RawGLrop_BindBuffer command, final XByteBuffer buffer) {
		buffer.putCARD32asInt(command.cmd.target);
		buffer.putCARD32asInt(command.cmd.buffer);
	}

	@Override
	public RawGLrop_BindBuffer decode (int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Reading target first mirrors encode; reversing either side would swap target and buffer.
		final int target = buffer.decodeCARD32asInt();
		final int bufferName = buffer.decodeCARD32asInt();
		final RawGL_BindBuffer cmd = new RawGL_BindBuffer(target, bufferName);
		return new RawGLrop_BindBuffer(GLXRenderOpcode.X_GLrop_BindBuffer, length, cmd);
	}

	@Override
	public void encode (RawGLrop_BindBuffer command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.cmd.target);
		buffer.encodeCARD32asInt(command.cmd.buffer);
	}

}
