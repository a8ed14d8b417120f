/*
 * Translates the VertexAttrib3fv render command between a RawGLrop_VertexAttrib3fv object and its
 * bytes, through readBody and writeBody for the raw body and through decode and encode for the
 * compressed stream. All four methods keep one field order: a CARD32 index, then three FLOAT32
 * values.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib3fv render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib3fv.class)
public final class GLrop_VertexAttrib3fvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3fv> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib3fvFactory instance = new GLrop_VertexAttrib3fvFactory();

	/**
	 * Consumes 4 + 3 × 4 = 16 bytes, already a multiple of four, so no pad bytes are skipped after
	 * the values.
	 */
	@Override
	public RawGLrop_VertexAttrib3fv readBody(int length, XByteBuffer buffer) {
		final int index = buffer.getCARD32asInt();
		final float[] v = new float[3];
		buffer.getLISTofFLOAT32(v);
		return new RawGLrop_VertexAttrib3fv(GLXRenderOpcode.X_GLrop_VertexAttrib3fvARB, length,
				index, v);
	}

	/**
	 * Mirrors readBody field for field, so a body that is read and then written again keeps its
	 * layout.
	 */
	@Override
	public void writeBody(RawGLrop_VertexAttrib3fv command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofFLOAT32(command.v);
	}

	/**
	 * Reads the index before the three floats, the order encode writes them in; changing one side
	 * alone would misread every field that follows.
	 */
	@Override
	public RawGLrop_VertexAttrib3fv decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final int index = buffer.decodeCARD32asInt();
		final float[] v = buffer.decodeLISTofFLOAT32(3);
		return new RawGLrop_VertexAttrib3fv(GLXRenderOpcode.X_GLrop_VertexAttrib3fvARB, length,
				index, v);
	}

	@Override
	public void encode(RawGLrop_VertexAttrib3fv command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.index);
		buffer.encodeLISTofFLOAT32(command.v);
	}
}
