/*
 * Converts the GLX GetVertexAttribiv reply between three forms: raw reply bytes, a
 * RawGLGetVertexAttribivReply held in this envelope with a server index, and the compressed
 * XEncodeBuffer/XDecodeBuffer stream. The static factory links the GLX major opcode and this minor
 * opcode to readBody and decode. The layout depends on the count N. When N is 1, one param sits at
 * bytes 16-19 followed by 12 pad bytes. Otherwise 16 pad bytes come before a list of N INT32
 * values. readBody/writeBody and decode/encode are mirror pairs and must keep the same field
 * order, and getSize must match what writeBody emits.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetVertexAttribivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * envelope for GetVertexAttribivReply
 */
public final class GLGetVertexAttribivReplyEnvelope extends XReplyEnvelope<RawGLGetVertexAttribivReply> {

	/**
	 * readBody passes the header's dataLength through so that N can be bounded, and the detail
	 * byte is not used.
	 */
	public static final IReplyFactory<RawGLGetVertexAttribivReply> factory = new IReplyFactory<RawGLGetVertexAttribivReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetVertexAttribiv;
		}

		@Override
		public GLGetVertexAttribivReplyEnvelope create(int index, RawGLGetVertexAttribivReply response) {
			return new GLGetVertexAttribivReplyEnvelope(response, index);
		}

		@Override
		public GLGetVertexAttribivReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
				long sequenceNumber, int dataLength, XByteBuffer buffer) {
			return GLGetVertexAttribivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, dataLength,
					buffer);
		}

		@Override
		public GLGetVertexAttribivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLGetVertexAttribivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public GLGetVertexAttribivReplyEnvelope(RawGLGetVertexAttribivReply response, int index) {
		super(response, index);
	}

	/**
	 * The client index and sequence number go into the raw reply, and the server index stays with
	 * the envelope.
	 */
	public static GLGetVertexAttribivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
			RawGLXNewSingleInteger single) {
		RawGLGetVertexAttribivReply request = new RawGLGetVertexAttribivReply(clientIndex, sequenceNumber, single);
		return new GLGetVertexAttribivReplyEnvelope(request, serverIndex);
	}

	/**
	 * The buffer starts at byte 8 of the reply. The result has params null when N is 1. Otherwise
	 * param is 0 and params holds N values.
	 */
	public static GLGetVertexAttribivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			int dataLength, XByteBuffer buffer) {

		int param;
		int params[];

		// Unused1	8-11
		buffer.skipPAD8(4);
		// N	12-15
		int N = buffer.getCARD32asInt();
		// Param	16-19
		if (N == 1) {
			param = buffer.getINT32();
		} else {
			param = 0;
		}
		// Unused2	20-31
		if (N == 1) {
			buffer.skipPAD8(12);
		}
		// Unused3	16-31
		if (N != 1) {
			buffer.skipPAD8(16);
		}
		// Params	32-n
		if (N != 1) {
			// Checks N before allocating, so a negative count or one above the caller's dataLength
			// throws instead of sizing an array from untrusted input. N of 0 passes and gives an
			// empty list.
			if (N < 0 || N > dataLength) {
				throw new IllegalArgumentException("Invalid GetVertexAttribiv reply count: " + N);
			}
			params = new int[N];
			buffer.getLISTofINT32(params);
		} else {
			params = null;
		}
		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(N, param, params);
		RawGLGetVertexAttribivReply request = new RawGLGetVertexAttribivReply(clientIndex, sequenceNumber, single);
		return new GLGetVertexAttribivReplyEnvelope(request, serverIndex);
	}

	/**
	 * The number of values written is params.length, not n, so n and params.length must agree for
	 * the count field to describe the list.
	 */
	public static void writeBody(RawGLGetVertexAttribivReply response, XByteBuffer buffer) {
		// Unused1	8-11
		buffer.putPAD8(4);
		// N	12-15
		buffer.putCARD32asInt(response.single.n);
		// Param	16-19
		if (response.single.n == 1) {
			buffer.putINT32(response.single.param);
		}
		// Unused2	20-31
		if (response.single.n == 1) {
			buffer.putPAD8(12);
		}
		// Unused3	16-31
		if (response.single.n != 1) {
			buffer.putPAD8(16);
		}
		// Params	32-n
		if (response.single.n != 1) {
			buffer.putLISTofINT32(response.single.params);
		}
	}

	/**
	 * Only N and then either param or the list travel in the compressed form. Padding is not sent,
	 * and the client index and sequence number come from the caches.
	 */
	public static GLGetVertexAttribivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// N
		int N = buffer.decodeCARD32asInt();
		// Param
		int param;
		if (N == 1) {
			param = buffer.decodeINT32();
		} else {
			param = 0;
		}

		// Params
		int params[];
		if (N != 1) {
			params = buffer.decodeLISTofINT32(N);
		} else {
			params = null;
		}

		RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(N, param, params);
		RawGLGetVertexAttribivReply request = new RawGLGetVertexAttribivReply(clientCache.index,
				requestCache.sequenceNumber, single);
		return new GLGetVertexAttribivReplyEnvelope(request, serverIndex);
	}

	/**
	 * N must go first, because decode reads N to choose between param and list.
	 */
	public static void encode(RawGLGetVertexAttribivReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// N
		buffer.encodeCARD32asInt(response.single.n);
		// Param
		if (response.single.n == 1) {
			buffer.encodeINT32(response.single.param);
		}
		// Params
		if (response.single.n != 1) {
			buffer.encodeLISTofINT32(response.single.params);
		}
	}

	public static int getSize(RawGLGetVertexAttribivReply response) {
		// The base 16 covers bytes 0-15: the 8-byte header plus Unused1 and N. For example, n=1
		// gives 16+4+12 = 32, n=3 gives 16+16+12 = 44, and n=0 gives 32.
		int size = 16;
		// N	12-15
		if (response.single.n == 1) {
			// Param	16-19
			size += 4;
		}
		// Unused2
		if (response.single.n == 1) {
			size += 12;
		}
		// Unused3	16-31
		if (response.single.n != 1) {
			size += 16;
		}
		// Params	32-n
		if (response.single.n != 1) {
			size += 4 * response.single.params.length;
		}
		return size;
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize includes the first 8 bytes, which the static writeBody does not write. For n=3
		// this asks for 44-8 = 36 bytes.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
