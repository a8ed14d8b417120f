/*
 * Converts the VertexAttrib3fvNV render command between a RawGLrop_VertexAttrib3fvNV object and
 * bytes: readBody and writeBody handle the raw body, and decode and encode handle the compressed
 * stream. Each of the four uses the same layout, a CARD32 index followed by three FLOAT32 values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib3fvNV render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib3fvNV.class)
public final class GLrop_VertexAttrib3fvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3fvNV> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib3fvNVFactory instance = new GLrop_VertexAttrib3fvNVFactory();

	/**
	 * The body is 4 + 3 × 4 = 16 bytes, which ends on a four-byte boundary, so nothing is skipped
	 * after the values.
	 */
	@Override
	public RawGLrop_VertexAttrib3fvNV readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final float[] v = new float[3];
		buffer.getLISTofFLOAT32(v);
		return new RawGLrop_VertexAttrib3fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib3fvNV, length,
				index, v);
	}

	/**
	 * Writes the index and then the floats, the exact reverse of what readBody consumes.
	 */
	@Override
	public void writeBody(RawGLrop_VertexAttrib3fvNV command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofFLOAT32(command.v);
	}

	@Override
	public RawGLrop_VertexAttrib3fvNV decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final float[] v = buffer.decodeLISTofFLOAT32(3);
		return new RawGLrop_VertexAttrib3fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib3fvNV, length,
				index, v);
	}

	/**
	 * Encodes in the order decode reads, index first and then three floats; the two must change
	 * together to keep the stream in step.
	 */
	@Override
	public void encode(RawGLrop_VertexAttrib3fvNV command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
