/*
 * Converts the depth-range render command, which holds two FLOAT64 values, between its object form
 * and both the plain wire layout (readBody/writeBody) and the compressed stream (decode/encode).
 * The shared instance keeps no state. Every path handles zNear before zFar, and changing that
 * order on only one side would swap the two values after a round trip.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DepthRange;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_DepthRange.class)
public final class GLrop_DepthRangeFactory implements IRenderCmdFactory<RawGLrop_DepthRange> {
	public static final GLrop_DepthRangeFactory instance = new GLrop_DepthRangeFactory();

	@Override
	public RawGLrop_DepthRange readBody(int length, XByteBuffer buffer) {
		// The two 8-byte doubles make a 16-byte body with no padding. The length argument is not
		// checked against that size and is stored on the command unchanged.
		double zNear = buffer.getFLOAT64();
		double zFar = buffer.getFLOAT64();
		return new RawGLrop_DepthRange(GLXRenderOpcode.X_GLrop_DepthRange, length, zNear, zFar);
	}
	
	@Override
	public void writeBody(RawGLrop_DepthRange command, XByteBuffer buffer) {
		buffer.putFLOAT64(command.zNear);
		buffer.putFLOAT64(command.zFar);
	}
	
	@Override
	public RawGLrop_DepthRange decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		double zNear = buffer.decodeFLOAT64();
		double zFar = buffer.decodeFLOAT64();
		return new RawGLrop_DepthRange(GLXRenderOpcode.X_GLrop_DepthRange, length, zNear, zFar);
	}

	@Override
	public void encode(RawGLrop_DepthRange command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeFLOAT64(command.zNear);
		buffer.encodeFLOAT64(command.zFar);
	}
}
