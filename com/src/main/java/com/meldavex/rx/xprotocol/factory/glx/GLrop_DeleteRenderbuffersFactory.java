/*
 * Converts the body of a DeleteRenderbuffers render command between its wire form and a
 * RawGLrop_DeleteRenderbuffers object. The body is an INT32 count n followed by n CARD32 ids. Both
 * read paths pass the count through checkCount before reading the list. Both write paths emit the
 * count before the list, which is the order the readers expect.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteRenderbuffers;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_DeleteRenderbuffers.class)
public final class GLrop_DeleteRenderbuffersFactory implements IRenderCmdFactory<RawGLrop_DeleteRenderbuffers> {

	public static final GLrop_DeleteRenderbuffersFactory instance = new GLrop_DeleteRenderbuffersFactory();

    @Override
	public RawGLrop_DeleteRenderbuffers readBody(int length, XByteBuffer bb) {
		// The count is validated first, so a negative or oversized value throws
		// IllegalArgumentException before any array is allocated.
		int n = checkCount(bb.getINT32(), length);
		int[] ids = new int[n];
		// Reads exactly as many ids as the array just sized to n can hold.
		bb.getLISTofCARD32asInt(ids);

		return new RawGLrop_DeleteRenderbuffers(
		GLXRenderOpcode.X_GLrop_DeleteRenderbuffers,
		length,
		n,
		ids );
	}

    @Override
	public void writeBody(RawGLrop_DeleteRenderbuffers cmd, XByteBuffer bb) {
		// The count has to come first, because readBody reads it to size the id array.
		bb.putINT32(cmd.n);
		bb.putLISTofCARD32asInt(cmd.ids);

	}

    @Override
	public RawGLrop_DeleteRenderbuffers decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int n = checkCount(bb.decodeINT32(), length);
		// Here the decode buffer allocates the array itself from the already checked n.
		int[] ids = bb.decodeLISTofCARD32asInt(n);

		return new RawGLrop_DeleteRenderbuffers(
		GLXRenderOpcode.X_GLrop_DeleteRenderbuffers,
		length,
		n,
		ids );
	}

    @Override
	public void encode(RawGLrop_DeleteRenderbuffers cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		bb.encodeINT32(cmd.n);
		bb.encodeLISTofCARD32asInt(cmd.ids);

	}

	/**
	 * Allows n from 0 up to length / 4, rounded down. For length 16, n may be at most 4, and n = 5
	 * or n = -1 throws.
	 */
	private static int checkCount(int n, int length) {
		if (n < 0 || n > length / 4) {
			throw new IllegalArgumentException("Invalid list length: " + n);
		}
		return n;
	}
}
