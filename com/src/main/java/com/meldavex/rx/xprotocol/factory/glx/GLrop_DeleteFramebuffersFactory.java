/*
 * Converts the body of a DeleteFramebuffers render command between its wire form and a
 * RawGLrop_DeleteFramebuffers object. The body is an INT32 count n followed by n CARD32 ids. On
 * both read paths, checkCount bounds n against the command length before any list is read. Both
 * write paths emit the count first and then the list, matching that read order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteFramebuffers;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_DeleteFramebuffers.class)
public final class GLrop_DeleteFramebuffersFactory implements IRenderCmdFactory<RawGLrop_DeleteFramebuffers> {

	public static final GLrop_DeleteFramebuffersFactory instance = new GLrop_DeleteFramebuffersFactory();

    @Override
	public RawGLrop_DeleteFramebuffers readBody(int length, XByteBuffer bb) {
		// The count is validated before the array is allocated. A negative n would otherwise throw
		// NegativeArraySizeException, and a huge n would allocate far more than the command could
		// hold.
		int n = checkCount(bb.getINT32(), length);
		int[] ids = new int[n];
		// Fills the array sized above in place; readBody depends on the array length to know how
		// many ids to read.
		bb.getLISTofCARD32asInt(ids);

		return new RawGLrop_DeleteFramebuffers(
		GLXRenderOpcode.X_GLrop_DeleteFramebuffers,
		length,
		n,
		ids );
	}

    @Override
	public void writeBody(RawGLrop_DeleteFramebuffers cmd, XByteBuffer bb) {
		bb.putINT32(cmd.n);
		bb.putLISTofCARD32asInt(cmd.ids);

	}

    @Override
	public RawGLrop_DeleteFramebuffers decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		int n = checkCount(bb.decodeINT32(), length);
		// Unlike readBody, the decode buffer creates and returns the array itself, sized by the
		// checked n.
		int[] ids = bb.decodeLISTofCARD32asInt(n);

		return new RawGLrop_DeleteFramebuffers(
		GLXRenderOpcode.X_GLrop_DeleteFramebuffers,
		length,
		n,
		ids );
	}

    @Override
	public void encode(RawGLrop_DeleteFramebuffers cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		bb.encodeINT32(cmd.n);
		bb.encodeLISTofCARD32asInt(cmd.ids);

	}

	/**
	 * Accepts n only in the range 0 to length / 4, using integer division. For example, length 22
	 * allows up to 5, and n = 6 throws IllegalArgumentException.
	 */
	private static int checkCount(int n, int length) {
		if (n < 0 || n > length / 4) {
			throw new IllegalArgumentException("Invalid list length: " + n);
		}
		return n;
	}
}
