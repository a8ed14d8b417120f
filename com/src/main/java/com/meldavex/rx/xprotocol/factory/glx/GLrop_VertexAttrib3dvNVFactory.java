package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/** 
 * Factory for OpenGL's DISPATCH_TABLE.X_GLrop_VertexAttrib3dvNV render command.
 */
@GLXRenderFactory(value = RawGLrop_VertexAttrib3dvNV.class)
public final class GLrop_VertexAttrib3dvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3dvNV> {
	/** Single ton instance of a factory object **/
	public static final GLrop_VertexAttrib3dvNVFactory instance = new GLrop_VertexAttrib3dvNVFactory();

	/**
	 * The factory keeps no state, so the one shared instance serves all callers. readBody parses
	 * the raw body as a CARD32 index and then three FLOAT64 values: 4 + 3 × 8 = 28 bytes.
	 */
	@Override
	public RawGLrop_VertexAttrib3dvNV readBody(int length, XByteBuffer buffer) {
		final double[] v = new double[3];
		// The index comes before the values, as in the other vertex attribute factories here.
		// writeBody keeps the same order; decode and encode carry the values first.
		final int index = buffer.getCARD32asInt();
		buffer.getLISTofFLOAT64(v);
		return new RawGLrop_VertexAttrib3dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib3dvNV, length,
				v, index);
	}

	@Override
	public void writeBody(RawGLrop_VertexAttrib3dvNV command, XByteBuffer buffer) {
		// command.v must hold exactly three doubles, or the body no longer fills 28 bytes.
		buffer.putCARD32asInt(command.index);
		buffer.putLISTofFLOAT64(command.v);
	}

	@Override
	public RawGLrop_VertexAttrib3dvNV decode(int length,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XDecodeBuffer buffer) {
		final double[] v = buffer.decodeLISTofFLOAT64(3);
		final int index = buffer.decodeCARD32asInt();
		return new RawGLrop_VertexAttrib3dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib3dvNV, length,
				v, index);
	}

	@Override
	public void encode(RawGLrop_VertexAttrib3dvNV command,
		SequenceNumberQueueEntry seqNumCache,
		RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeLISTofFLOAT64(command.v);
		buffer.encodeCARD32asInt(command.index);
	}
}
