/*
 * Converts an AllocNamedColor reply between its fixed 32-byte wire form and a compact bit stream,
 * with the fields held in a RawAllocNamedColorReply. readBody and writeBody copy the 24 body bytes
 * in wire order. encode and decode pass the same seven fields through per-client caches in
 * clientCache.responseCache. No field is compared with the request, and requestCache only supplies
 * the sequence number when decoding. encode and decode must use the same field order, cache keys
 * and arguments, because both ends update their caches in step and a mismatch corrupts later
 * decoding. The factory binds the methods to OpCode.ALLOC_NAMED_COLOR.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawAllocNamedColorReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class AllocNamedColorReplyEnvelope extends XReplyEnvelope<RawAllocNamedColorReply> {

    /**
     * Arguments are passed in the order RawAllocNamedColorReply's constructor takes them: pixel
     * first, then red, green, blue, then the three visual values. This order differs from the
     * AllocColor reply, so take care when copying calls between the two.
     */
    public static AllocNamedColorReplyEnvelope create(int forwarderIndex,
                                                      int index,
                                                      long sequenceNumber,
                                                      int pixel,
                                                      int red,
                                                      int green,
                                                      int blue,
                                                      int visualRed,
                                                      int visualGreen,
                                                      int visualBlue)
    {
        RawAllocNamedColorReply response = new RawAllocNamedColorReply(index, sequenceNumber, pixel, red, green, blue, visualRed, visualGreen, visualBlue);
        return new AllocNamedColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * Body layout is a CARD32 pixel, six CARD16 values and 8 pad bytes, 4 + 12 + 8 = 24 bytes, the
     * part of the 32-byte reply after its first 8 bytes.
     */
    public static AllocNamedColorReplyEnvelope readBody(int forwarderIndex,
                                                         int index,
                                                         long sequenceNumber,
                                                         XByteBuffer pkt)
    {
        int pixel;
        int red;
        int green;
        int blue;
        int visualRed;
        int visualGreen;
        int visualBlue;

        pixel = pkt.getCARD32asInt();
        red = pkt.getCARD16();
        green = pkt.getCARD16();
        blue = pkt.getCARD16();
        visualRed = pkt.getCARD16();
        visualGreen = pkt.getCARD16();
        visualBlue = pkt.getCARD16();
        // The trailing pad leaves the buffer at the end of the 24-byte body, so whatever is read
        // next starts at the right offset.
        pkt.skipPAD8(8);

        RawAllocNamedColorReply response = new RawAllocNamedColorReply(index, sequenceNumber, pixel, red, green, blue, visualRed, visualGreen, visualBlue);
        return new AllocNamedColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * Mirrors readBody byte for byte; any change to one layout must be made in the other.
     */
    public static void writeBody(RawAllocNamedColorReply response,
                                   XByteBuffer pkt)
    {
        pkt.putCARD32asInt(response.pixel);
        pkt.putCARD16(response.red);
        pkt.putCARD16(response.green);
        pkt.putCARD16(response.blue);
        pkt.putCARD16(response.visualRed);
        pkt.putCARD16(response.visualGreen);
        pkt.putCARD16(response.visualBlue);
        pkt.putPAD8(8);
    }

    /**
     * Reads the fields in the exact order encode writes them. Each field has its own named cache,
     * so a changed key or argument must be changed in encode as well.
     */
    public static AllocNamedColorReplyEnvelope decode(int forwarderIndex,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientCache,
                                                       XDecodeBuffer pkt)
    {

		int pixel;
		int red;
		int green;
		int blue;
		int visualRed;
		int visualGreen;
		int visualBlue;

		pixel = pkt.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawAllocNamedColorReply.pixel", 0, 9), 32, 9);

		// red, green and blue use argument 9 like pixel, while the three visual values use 5.
		// These numbers must equal the ones in encode.
		red = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.red", 0, 9), 16, 9);

		green = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.green", 0, 9), 16, 9);
		blue = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.blue", 0, 9), 16, 9);
		visualRed = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualRed", 0, 5), 16, 5);
		visualGreen = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualGreen", 0, 5), 16, 5);
		visualBlue = pkt.decodeCARD16(clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualBlue", 0, 5), 16, 5);

		// The index and sequence number come from client and request state, because the stream
		// carries only the seven fields.
		RawAllocNamedColorReply response = new RawAllocNamedColorReply(clientCache.index, requestCache.sequenceNumber, pixel, red, green, blue, visualRed, visualGreen, visualBlue);


        return new AllocNamedColorReplyEnvelope(response, forwarderIndex);
    }

    /**
     * requestCache is not consulted, so the output depends only on the reply values and the
     * current cache state.
     */
    public static void encode(RawAllocNamedColorReply response,
                               SequenceNumberQueueEntry requestCache,
                               ForwarderClientState clientCache,
                               XEncodeBuffer pkt)
    {
		pkt.encodeCARD32asInt(response.pixel, clientCache.responseCache.getIntCache("RawAllocNamedColorReply.pixel", 0, 9), 32, 9);

		pkt.encodeCARD16(response.red, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.red", 0, 9), 16, 9);

		pkt.encodeCARD16(response.green, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.green", 0, 9), 16, 9);
		pkt.encodeCARD16(response.blue, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.blue", 0, 9), 16, 9);

		pkt.encodeCARD16(response.visualRed, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualRed", 0, 5), 16, 5);

		pkt.encodeCARD16(response.visualGreen, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualGreen", 0, 5), 16, 5);

		pkt.encodeCARD16(response.visualBlue, clientCache.responseCache.getShortCache("RawAllocNamedColorReply.visualBlue", 0, 5), 16, 5);
    }

    /**
     * Factory that routes decode, create and readBody for ALLOC_NAMED_COLOR replies to the static
     * methods. readBody drops data and length because the body size is fixed.
     */
    public static final IReplyFactory<RawAllocNamedColorReply> factory = new IReplyFactory<RawAllocNamedColorReply>() {
        @Override
        public AllocNamedColorReplyEnvelope decode(int forwarderIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer inputBuffer) {
            return AllocNamedColorReplyEnvelope.decode(forwarderIndex, requestCache, clientCache, inputBuffer);
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.ALLOC_NAMED_COLOR;
        }
        @Override
        public Enum getMinorOpCode() { return null; }

        @Override
        public AllocNamedColorReplyEnvelope create(int forwarderIndex, RawAllocNamedColorReply response) {
            return new AllocNamedColorReplyEnvelope(response, forwarderIndex);
        }

        @Override
        public AllocNamedColorReplyEnvelope readBody(int forwarderIndex, int index, byte data, long sequenceNumber, int length, XByteBuffer inputBuffer) {
            return AllocNamedColorReplyEnvelope.readBody(forwarderIndex, index, sequenceNumber, inputBuffer);
        }
    };

    public AllocNamedColorReplyEnvelope(RawAllocNamedColorReply response, int index) {
        super(response, index);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> dest) {
        XByteBuffer pkt;

	    // Reserves 24 bytes, getSize minus the first 8 reply bytes, which is exactly what the
	    // static writeBody fills.
	    pkt = dest.need(32-8);

        writeBody(response, pkt);
    }

    @Override
    public int getSize() {
        // The size is fixed at 32 regardless of field values.
        return 32;
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
		AllocNamedColorReplyEnvelope.encode(response, requestCache, clientCache, outputBuffer);
    }

}
