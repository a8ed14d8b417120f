/*
 * Translates the reply to an AllocColorCells request between its wire bytes, a
 * RawAllocColorCellsReply and a compressed stream. The factory ties the ALLOC_COLOR_CELLS opcode
 * to the static readBody and decode, which build envelopes; writeBody and encode go the other way.
 * The reply has a fixed 32-byte part followed by two CARD32 lists whose counts sit at the start of
 * the body. Every reader therefore takes both counts first and sizes the arrays from them.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorCellsReply;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * AllocColorCellsReplyEnvelope is the envelope for
 * <p>
 *         AllocColorCells reply
 *         1 CARD8 reply
 *         1 CARD8 unused
 *         2 CARD16 sequence number
 *         4 length
 *         2 CARD16 [n]
 *         2 CARD16 [m]
 *         20 unused
 *         4(n) LISTofCARD32 pixels
 *         4(m) LISTofCARD32 masks
 * </p>
 */
public final class AllocColorCellsReplyEnvelope extends XReplyEnvelope<RawAllocColorCellsReply> {

	/**
	 * Shared stateless instance that only returns constants or forwards to the static methods; the
	 * detail byte is dropped because nothing in this reply's body is built from it.
	 */
	public static final IReplyFactory<RawAllocColorCellsReply> factory = new IReplyFactory<RawAllocColorCellsReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.ALLOC_COLOR_CELLS;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public AllocColorCellsReplyEnvelope create(int serverIndex,
				RawAllocColorCellsReply reply) {
			return new AllocColorCellsReplyEnvelope(reply, serverIndex);
		}

		@Override
		public AllocColorCellsReplyEnvelope readBody(int serverIndex,
				int clientIndex, byte detail, long sequenceNumber, int length,
				XByteBuffer xbuffer) {
			return AllocColorCellsReplyEnvelope
					.readBody(serverIndex, clientIndex, sequenceNumber, length,
							xbuffer);
		}

		@Override
		public AllocColorCellsReplyEnvelope decode(int serverIndex,
				SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
				XDecodeBuffer decodeBuffer) {
			return AllocColorCellsReplyEnvelope.decode(serverIndex, requestCache,
					clientCache, decodeBuffer);
		}

	};
	
    /**
     * Computes the total reply size in bytes: 32 fixed bytes plus 4 per color and 4 per plane,
     * counted from the array lengths rather than from the stored counts. For example, 3 colors and
     * 1 plane give 32 + 12 + 4 = 48.
     */
    public static int getSize(RawAllocColorCellsReply reply) {
        int size = 32;

        size += (4)*reply.colors.length;    // colors[n]
        size += (4)*reply.planes.length;  // planes[m]

        return size;
    }


	public static AllocColorCellsReplyEnvelope create(int serverIndex,
			int clientIndex, long sequenceNumber, int colorsLength,
			int planesLength, int[] colors, int[] planes) {
		RawAllocColorCellsReply reply = new RawAllocColorCellsReply(
				clientIndex, sequenceNumber, colorsLength, planesLength, colors, planes);
		return new AllocColorCellsReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Reads n and m, skips 20 padding bytes, then fills one array of n entries and one of m
	 * entries. A count of 0 produces an empty array, and the length parameter is not consulted.
	 */
	public static AllocColorCellsReplyEnvelope readBody(int serverIndex,
			int clientIndex, long sequenceNumber, int length,
			XByteBuffer xbuffer) {

		/*CARD16*/ int colorsLength = xbuffer.getCARD16();
		/*CARD16*/ int planesLength = xbuffer.getCARD16();
						xbuffer.skipPAD8(20);
		/*LISTofCARD32*/ int[] colors = new int[colorsLength];
							xbuffer.getLISTofCARD32asInt(colors);
		/*LISTofCARD32*/ int[] planes = new int[planesLength ];
							xbuffer.getLISTofCARD32asInt(planes);

		RawAllocColorCellsReply reply = new RawAllocColorCellsReply(clientIndex, sequenceNumber, colorsLength, planesLength, colors, planes);
		return new AllocColorCellsReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Writes the same layout that readBody reads: the two counts, 20 bytes of padding, then both
	 * lists.
	 */
	public static void writeBody(RawAllocColorCellsReply response,
			XByteBuffer buffer) {

		/*CARD16*/ buffer.putCARD16(response.colorsLength);
		/*CARD16*/ buffer.putCARD16(response.planesLength);
					buffer.putPAD8(20);
		/*LISTofCARD32*/ buffer.putLISTofCARD32asInt(response.colors );
		/*LISTofCARD32*/ buffer.putLISTofCARD32asInt(response.planes);

	}

	/**
	 * The compressed form carries no padding, only the two counts (each through its own short
	 * cache) followed by the two lists. The counts must be decoded first because they set the list
	 * lengths. The sequence number comes from requestCache and the client index from clientCache,
	 * not from the stream.
	 */
	public static AllocColorCellsReplyEnvelope decode(int serverIndex,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer decodeBuffer) {

		/*CARD16*/ int	colorsLength = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocColorCellsReply.colorsLength", 0, 4), 16, 4);
		/*CARD16*/ int	planesLength = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocColorCellsReply.planesLength", 0, 4), 16, 4);
		/*LISTofCARD32*/ int[] colors = decodeBuffer.decodeLISTofCARD32asInt(colorsLength);
		/*LISTofCARD32*/ int[] planes = decodeBuffer.decodeLISTofCARD32asInt(planesLength);

		RawAllocColorCellsReply reply = new RawAllocColorCellsReply(clientCache.index, requestCache.sequenceNumber, colorsLength, planesLength, colors , planes);
		return new AllocColorCellsReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Must write the fields in the order decode reads them, with the same cache keys and the same
	 * width arguments, or the decoder will read the wrong values.
	 */
	public static void encode(RawAllocColorCellsReply response,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XEncodeBuffer encoder) {

		/*CARD16*/ encoder.encodeCARD16(response.colorsLength, clientCache.responseCache.getShortCache("RawAllocColorCellsReply.colorsLength", 0, 4), 16, 4);
		/*CARD16*/ encoder.encodeCARD16(response.planesLength, clientCache.responseCache.getShortCache("RawAllocColorCellsReply.planesLength", 0, 4), 16, 4);
		/*LISTofCARD32*/ encoder.encodeLISTofCARD32asInt(response.colors);
		/*LISTofCARD32*/ encoder.encodeLISTofCARD32asInt(response.planes);

	}

	public AllocColorCellsReplyEnvelope(RawAllocColorCellsReply reply,
			int serverIndex) {
		super(reply, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves everything after the first 8 bytes: the 24 bytes of counts and padding plus
        // both lists. With 3 colors and 1 plane, that is 48 - 8 = 40 bytes.
        XByteBuffer xinputBuffer = buffer.need(getSize() - 8);
        writeBody(response, xinputBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer encoder) {
        encode(response, requestCache, clientCache, encoder);
    }

}
