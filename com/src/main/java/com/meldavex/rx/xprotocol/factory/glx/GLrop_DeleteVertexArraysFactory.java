/*
 * Converts the body of a DeleteVertexArrays render command between its wire form and a
 * RawGLrop_DeleteVertexArrays object. The body is an INT32 count n followed by n CARD32 array
 * names. Both read paths bound n with checkCount before reading the list, and both write paths
 * emit n before the list. The command is tagged with the X_GLrop_DeleteVertexArraysNV opcode
 * constant.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DeleteVertexArrays;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(value = RawGLrop_DeleteVertexArrays.class)
public final class GLrop_DeleteVertexArraysFactory implements IRenderCmdFactory<RawGLrop_DeleteVertexArrays> {

	public static final GLrop_DeleteVertexArraysFactory instance = new GLrop_DeleteVertexArraysFactory();

    @Override
	public RawGLrop_DeleteVertexArrays readBody(int length, XByteBuffer bb) {
		// Validating before allocation keeps a negative or oversized count from reaching new
		// int[n].
		int n = checkCount(bb.getINT32(), length);
		int[] arrays = new int[n];
		// The list reader fills the array sized to n, so exactly n names are consumed from the
		// buffer.
		bb.getLISTofCARD32asInt(arrays);

		return new RawGLrop_DeleteVertexArrays(
		GLXRenderOpcode.X_GLrop_DeleteVertexArraysNV,
		length,
		n,
		arrays );
	}

    @Override
	public void writeBody(RawGLrop_DeleteVertexArrays cmd, XByteBuffer bb) {
		// Writing the count before the names matches readBody, which needs n first to size its
		// array.
		bb.putINT32(cmd.n);
		bb.putLISTofCARD32asInt(cmd.arrays);

	}

    @Override
	public RawGLrop_DeleteVertexArrays decode(int length, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XDecodeBuffer bb) {
		// The decode buffer returns a freshly built array of the checked length n.
		int n = checkCount(bb.decodeINT32(), length);
		int[] arrays = bb.decodeLISTofCARD32asInt(n);

		return new RawGLrop_DeleteVertexArrays(
		GLXRenderOpcode.X_GLrop_DeleteVertexArraysNV,
		length,
		n,
		arrays );
	}

    @Override
	public void encode(RawGLrop_DeleteVertexArrays cmd, SequenceNumberQueueEntry forwarder, RequestCache sessionHistory, XEncodeBuffer bb) {
		bb.encodeINT32(cmd.n);
		bb.encodeLISTofCARD32asInt(cmd.arrays);

	}

	/**
	 * Permits 0 to length / 4 entries, using integer division. For length 10 the limit is 2, so n
	 * = 3 is rejected with IllegalArgumentException.
	 */
	private static int checkCount(int n, int length) {
		if (n < 0 || n > length / 4) {
			throw new IllegalArgumentException("Invalid list length: " + n);
		}
		return n;
	}
}
