/*
 * Converts the detail-texture-function render command: a target, a point count n and 2·n FLOAT32
 * values. Before any point array is allocated, both readBody and decode pass n through
 * checkPointCount against the request length, so a count that cannot fit throws instead of sizing
 * a huge or negative array. writeBody and encode write n and the points as the command holds them,
 * without checking that the two agree.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DetailTexFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_DetailTexFunc.class)
public final class GLrop_DetailTexFuncFactory implements IRenderCmdFactory<RawGLrop_DetailTexFunc> {
	public static final GLrop_DetailTexFuncFactory instance = new GLrop_DetailTexFuncFactory();

	@Override
	public RawGLrop_DetailTexFunc readBody(int length, XByteBuffer buffer) {
		int target = buffer.getCARD32asInt();
		int n = checkPointCount(buffer.getINT32(), length);
		// Each point is two floats, so n = 3 gives a 6-element array that the list read then
		// fills.
		float[] points = new float[n * 2];
		buffer.getLISTofFLOAT32(points);
		return new RawGLrop_DetailTexFunc(GLXRenderOpcode.X_GLrop_DetailTexFuncSGIS, length, target, n, points);
	}
	
	@Override
	public void writeBody(RawGLrop_DetailTexFunc command, XByteBuffer buffer) {
		buffer.putCARD32asInt(command.target);
		buffer.putINT32(command.n);
		buffer.putLISTofFLOAT32(command.points);
	}
	
	@Override
	public RawGLrop_DetailTexFunc decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		int target = buffer.decodeCARD32asInt();
		int n = checkPointCount(buffer.decodeINT32(), length);
		float[] points = buffer.decodeLISTofFLOAT32((int)n * 2);
		return new RawGLrop_DetailTexFunc(GLXRenderOpcode.X_GLrop_DetailTexFuncSGIS, length, target, n, points);
	}

	@Override
	public void encode(RawGLrop_DetailTexFunc command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeINT32(command.n);
		buffer.encodeLISTofFLOAT32(command.points);
	}

	/**
	 * Allows n from 0 up to (length - 12) / 8, that is, eight bytes per point after 12 other
	 * bytes; for length 28 that is at most 2 points. The long cast stops length - 12 from wrapping
	 * for lengths near the int minimum.
	 */
	private static int checkPointCount(int n, int length) {
		if (n < 0 || n > ((long) length - 12) / 8) {
			throw new IllegalArgumentException("DetailTexFunc point count " + n + " does not fit request length " + length);
		}
		return n;
	}
}
