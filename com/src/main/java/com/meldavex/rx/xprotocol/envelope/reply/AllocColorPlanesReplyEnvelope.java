/*
 * Translates the reply to an AllocColorPlanes request between its wire bytes, a
 * RawAllocColorPlanesReply and a compressed stream. The factory ties the ALLOC_COLOR_PLANES opcode
 * to the static readBody and decode, which build envelopes; writeBody and encode go the other way.
 * The reply holds a pixel count, three CARD32 masks and a CARD32 pixel list whose length is that
 * count. The plain form includes padding around the masks, while the compressed form sends only
 * the values.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorPlanesReply;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * AllocColorPlanesReplyEnvelope is the envelope for
 * <p>
 *         AllocColorPlanes reply
 *         1 CARD8 reply
 *         1 CARD8 unused
 *         2 CARD16 sequence number
 *         4 length
 *         2 CARD16 [n]
 *         2 unused
 *         4 CARD32 redMask
 *         4 CARD32 greenMask 
 *         4 CARD32 blueMask
 *         8 unused
 *         4(n) LISTofCARD32 pixels
 * </p>
 */
public final class AllocColorPlanesReplyEnvelope extends XReplyEnvelope<RawAllocColorPlanesReply> {

	/**
	 * Shared stateless instance that only returns constants or forwards to the static methods; the
	 * detail byte is dropped because the body does not use it.
	 */
	public static final IReplyFactory<RawAllocColorPlanesReply> factory = new IReplyFactory<RawAllocColorPlanesReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.ALLOC_COLOR_PLANES;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public AllocColorPlanesReplyEnvelope create(int serverIndex,
				RawAllocColorPlanesReply reply) {
			return new AllocColorPlanesReplyEnvelope(reply, serverIndex);
		}

		@Override
		public AllocColorPlanesReplyEnvelope readBody(int serverIndex,
				int clientIndex, byte detail, long sequenceNumber, int length,
				XByteBuffer xbuffer) {
			return AllocColorPlanesReplyEnvelope.readBody(serverIndex,
					clientIndex, sequenceNumber, length, xbuffer);
		}

		@Override
		public AllocColorPlanesReplyEnvelope decode(int serverIndex,
				SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
				XDecodeBuffer decodeBuffer) {
			return AllocColorPlanesReplyEnvelope.decode(serverIndex, requestCache,
					clientCache, decodeBuffer);
		}

	};

    /**
     * Computes the total reply size in bytes: 32 fixed bytes plus 4 per pixel, counted from the
     * array length. For example, 5 pixels give 32 + 20 = 52.
     */
    public static int getSize(RawAllocColorPlanesReply reply) {
        int size = 32;

        size += (4)*reply.pixels.length;    // pixels[n]

        return size;
    }

	public static AllocColorPlanesReplyEnvelope create(int serverIndex,
			int clientIndex, long sequenceNumber, int pixelsLength,
			int redMask, int greenMask, int blueMask, int[] pixels) {
		RawAllocColorPlanesReply reply = new RawAllocColorPlanesReply(
				clientIndex, sequenceNumber, pixelsLength, redMask, greenMask, blueMask, pixels);
		return new AllocColorPlanesReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Reads n, skips 2 padding bytes, reads the red, green and blue masks, skips 8 more padding
	 * bytes, then reads n pixels. The fixed part is 2 + 2 + 12 + 8 = 24 bytes, and the length
	 * parameter is not consulted.
	 */
	public static AllocColorPlanesReplyEnvelope readBody(int serverIndex,
			int clientIndex, long sequenceNumber, int length,
			XByteBuffer xbuffer) {

		/*CARD16*/ int pixelsLength = xbuffer.getCARD16();
						xbuffer.skipPAD8(2);
		/*CARD32*/ int redMask = xbuffer.getCARD32asInt();
		/*CARD32*/ int greenMask = xbuffer.getCARD32asInt();
		/*CARD32*/ int blueMask = xbuffer.getCARD32asInt();
						xbuffer.skipPAD8(8);
		/*LISTofCARD32*/ int[] pixels = new int[pixelsLength];
							xbuffer.getLISTofCARD32asInt(pixels);

		RawAllocColorPlanesReply reply = new RawAllocColorPlanesReply(clientIndex, sequenceNumber, pixelsLength, redMask, greenMask, blueMask, pixels);
		return new AllocColorPlanesReplyEnvelope(reply, serverIndex);
	}

	/**
	 * Writes exactly the byte layout that readBody reads, including both padding runs, so the two
	 * methods must change together.
	 */
	public static void writeBody(RawAllocColorPlanesReply response,
			XByteBuffer buffer) {

		/*CARD16*/ buffer.putCARD16(response.pixelsLength);
					buffer.putPAD8(2);
		/*CARD32*/ buffer.putCARD32asInt(response.redMask);
		/*CARD32*/ buffer.putCARD32asInt(response.greenMask);
		/*CARD32*/ buffer.putCARD32asInt(response.blueMask);
					buffer.putPAD8(8);
		/*LISTofCARD32*/ buffer.putLISTofCARD32asInt(response.pixels);

	}

	/**
	 * The compressed form leaves out both padding runs and uses no caches: it carries the count,
	 * the three masks, then the pixel list sized by the count just decoded. The sequence number
	 * comes from requestCache and the client index from clientCache.
	 */
	public static AllocColorPlanesReplyEnvelope decode(int serverIndex,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XDecodeBuffer decodeBuffer) {

		/*CARD16*/ int	pixelsLength = decodeBuffer.decodeCARD16();
		/*CARD32*/ int	redMask = decodeBuffer.decodeCARD32asInt();
		/*CARD32*/ int	greenMask = decodeBuffer.decodeCARD32asInt();
		/*CARD32*/ int	blueMask = decodeBuffer.decodeCARD32asInt();
		/*LISTofCARD32*/ int[] pixels = decodeBuffer.decodeLISTofCARD32asInt(pixelsLength);

		RawAllocColorPlanesReply reply = new RawAllocColorPlanesReply(clientCache.index, requestCache.sequenceNumber, pixelsLength, redMask, greenMask, blueMask, pixels );
		return new AllocColorPlanesReplyEnvelope(reply, serverIndex);
	}

	/**
	 * The field order must match decode exactly, because the stream carries no tags to tell the
	 * fields apart.
	 */
	public static void encode(RawAllocColorPlanesReply response,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
			XEncodeBuffer encoder) {

		/*CARD16*/ encoder.encodeCARD16(response.pixelsLength);
		/*CARD32*/ encoder.encodeCARD32asInt(response.redMask);
		/*CARD32*/ encoder.encodeCARD32asInt(response.greenMask);
		/*CARD32*/ encoder.encodeCARD32asInt(response.blueMask);
		/*LISTofCARD32*/ encoder.encodeLISTofCARD32asInt(response.pixels);

	}

	public AllocColorPlanesReplyEnvelope(RawAllocColorPlanesReply reply,
			int serverIndex) {
		super(reply, serverIndex);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // The body size is the total minus the first 8 bytes. With 5 pixels, that is 52 - 8 = 44
        // bytes: 24 fixed bytes plus 20 bytes of list.
        XByteBuffer xinputBuffer = buffer.need(getSize() - 8);
        writeBody(response, xinputBuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer encoder) {
        encode(response, requestCache, clientCache, encoder);
    }

}
