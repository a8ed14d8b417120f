/*
 * Converts an AllocColor reply between its fixed 32-byte wire form and a compact bit stream, with
 * the fields held in a RawAllocColorReply. readBody and writeBody copy the 24 body bytes field by
 * field. encode and decode compress the same fields using per-client caches in
 * clientCache.responseCache and the colour values stored with the matching request in
 * requestCache. encode and decode must stay mirror images, with the same field order, cache keys
 * and numeric arguments, because both ends update their caches as they go and any difference
 * breaks every later reply. The factory binds these methods to OpCode.ALLOC_COLOR.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocColorReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AllocColorReplyEnvelope extends XReplyEnvelope<RawAllocColorReply> {

    /**
     * Builds the raw reply from the given values. forwarderIndex becomes the envelope's index,
     * while index goes into the raw reply.
     */
    public static AllocColorReplyEnvelope create(int forwarderIndex,
                                                 int index,
                                                 long sequenceNumber,
                                                 int red,
                                                 int green,
                                                 int blue,
                                                 int pixel)
    {
        RawAllocColorReply response = new RawAllocColorReply(index, sequenceNumber, red, green, blue, pixel);
        return new AllocColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * Reads the body that follows the first 8 reply bytes: three CARD16 colours, 2 pad bytes, a
     * CARD32 pixel and 12 pad bytes, 6 + 2 + 4 + 12 = 24 bytes, the same layout writeBody
     * produces.
     */
    public static AllocColorReplyEnvelope readBody(int forwarderIndex,
                                                    int index,
                                                    long sequenceNumber,
                                                    XByteBuffer pkt)
    {
        int red;
        int green;
        int blue;
        int pixel;

        red = pkt.getCARD16();
        green = pkt.getCARD16();
        blue = pkt.getCARD16();
        pkt.skipPAD8(2);
        pixel = pkt.getCARD32asInt();
        pkt.skipPAD8(12);

        RawAllocColorReply response = new RawAllocColorReply(index, sequenceNumber, red, green, blue, pixel);
        return new AllocColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * Writes the 24-byte layout readBody expects; the 2 pad bytes put pixel at body offset 8, and
     * the 12 trailing pad bytes bring the total to 24.
     */
    public static void writeBody(RawAllocColorReply response,
                                   XByteBuffer pkt)
    {
        pkt.putCARD16(response.red);
        pkt.putCARD16(response.green);
        pkt.putCARD16(response.blue);
        pkt.putPAD8(2);
        pkt.putCARD32asInt(response.pixel);
        pkt.putPAD8(12);
    }

    public static AllocColorReplyEnvelope decode(int forwarderIndex,
                                              SequenceNumberQueueEntry requestCache,
                                              ForwarderClientState clientCache,
                                              XDecodeBuffer pkt)
    {

		int red;
		int green;
		int blue;
		int pixel;

		// A set bit means the reply repeats the value that was sent in the request
		if(pkt.readLowOrderNBits(1) == 0x01) {
			// The cast and unboxing require requestCache to hold an Integer under "red" whenever
			// the flag bit is set.
			red = (Integer)requestCache.get("red");
		} else {
			// Otherwise the value comes from the stream through the "red" short cache, with the
			// key and arguments encode uses, so both caches change in step.
			red = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocColorReply.red", 0, 6), 16, 6);
		}

		if(pkt.readLowOrderNBits(1) == 0x01) {
			green = (Integer)requestCache.get("green");
		} else {
			green = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocColorReply.green", 0, 6), 16, 6);
		}

		if(pkt.readLowOrderNBits(1) == 0x01) {
			blue = (Integer)requestCache.get("blue");
		} else {
			blue = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocColorReply.blue", 0, 6), 16, 6);
		}
		// pixel has no flag bit and is always coded through its int cache, after the three colours
		// just as in encode.
		pixel = pkt.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawAllocColorReply.pixel", 0, 9), 32, 9);

		// The index comes from clientCache and the sequence number from the request entry, because
		// the compressed stream carries neither.
		RawAllocColorReply response = new RawAllocColorReply(clientCache.index, requestCache.sequenceNumber, red, green, blue, pixel);


        return new AllocColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * Writes one flag bit per colour, followed by the cache-coded value only when the reply
     * differs from the request, and finally the pixel. Example: request red 0xFFFF and reply red
     * 0xFFFF gives the single bit 1; reply red 0xFF00 gives bit 0 followed by the encodeCARD16
     * output for 0xFF00.
     */
    public static void encode(RawAllocColorReply response,
                               SequenceNumberQueueEntry requestCache,
                               ForwarderClientState clientCache,
                               XEncodeBuffer pkt)
    {
		int red;
		int green;
		int blue;

		// The request value must be present as an Integer; intValue is compared with the reply
		// field as a plain int.
		red = ((Integer)requestCache.get("red")).intValue();
		if(response.red == red) {
			pkt.writeLowOrderNBits(0x01, 1);
		} else {
			pkt.writeLowOrderNBits(0x00, 1);
			pkt.encodeCARD16(response.red, clientCache.responseCache.getShortCache("RawAllocColorReply.red", 0, 6), 16, 6);
		}

		green = ((Integer)requestCache.get("green")).intValue();
		if(response.green == green) {
			pkt.writeLowOrderNBits(0x01, 1);
		} else {
			pkt.writeLowOrderNBits(0x00, 1);
			pkt.encodeCARD16(response.green, clientCache.responseCache.getShortCache("RawAllocColorReply.green", 0, 6), 16, 6);
		}

		blue = ((Integer)requestCache.get("blue")).intValue();
		if(response.blue == blue) {
			pkt.writeLowOrderNBits(0x01, 1);
		} else {
			pkt.writeLowOrderNBits(0x00, 1);
			pkt.encodeCARD16(response.blue, clientCache.responseCache.getShortCache("RawAllocColorReply.blue", 0, 6), 16, 6);
		}
		// pixel is always sent, with the same key and arguments decode reads it with.
		pkt.encodeCARD32asInt(response.pixel, clientCache.responseCache.getIntCache("RawAllocColorReply.pixel", 0, 9), 32, 9);

    }

    /**
     * Stateless factory that routes decode, create and readBody for ALLOC_COLOR replies to the
     * static methods and returns null as the minor opcode.
     */
    public static final IReplyFactory<RawAllocColorReply> factory = new IReplyFactory<RawAllocColorReply>() {
        @Override
        public AllocColorReplyEnvelope decode(int forwarderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer inputBuffer) {
            return AllocColorReplyEnvelope.decode(forwarderIndex, requestCache, clientCache, inputBuffer);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_COLOR;
        }
        @Override
        public Enum getMinorOpCode() { return null; }

        @Override
        public AllocColorReplyEnvelope create(int forwarderIndex, RawAllocColorReply response) {
            return new AllocColorReplyEnvelope(response, forwarderIndex);
        }

        @Override
        public AllocColorReplyEnvelope readBody(int forwarderIndex, int index, byte data, long sequenceNumber, int length, XByteBuffer inputBuffer) {
            return AllocColorReplyEnvelope.readBody(forwarderIndex, index, sequenceNumber, inputBuffer);
        }
    };

    public AllocColorReplyEnvelope(RawAllocColorReply response, int index) {
        super(response, index);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        XByteBuffer pkt;

	    // Reserves getSize minus 8, that is the 24-byte body; the first 8 bytes of the 32-byte
	    // reply are not written by this class.
	    pkt = dest.need(32-8);

        writeBody(response, pkt);
    }

    @Override
    public int getSize() {
        // The AllocColor reply has a fixed length, so the size never depends on field values.
        return 32;
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
		AllocColorReplyEnvelope.encode(response, requestCache, clientCache, outputBuffer);
    }

}
