/*
 * Represents the X PolyText16 request as an envelope and moves it between three forms: the client
 * wire layout (readBody, writeBody, getSize), a compressed forwarder stream (encode, decode) and a
 * replay form whose resource ids are remapped (the factory's translate). The static methods do the
 * work, and the instance overrides hand them the wrapped request. Encoding and decoding share
 * per-client caches in ForwarderClientState, so each value the encoder writes must be read back by
 * the decoder in the same order, with the same cache and bit width. getFieldSets offers two field
 * groupings whose equals and hashCode compare the fields they hold, and whose encode and decode
 * carry only the remaining fields.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyText16Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

/**
 * PolyText16Request X Request.
 */
public final class PolyText16RequestEnvelope extends XRequestEnvelope<RawPolyText16Request> {
    /**
	 * Factory for PolyText16 request envelopes.
     *
	 */
    public static final IRequestFactory<RawPolyText16Request> factory = new IRequestFactory<RawPolyText16Request>() {
        // The factory reports the PolyText16 major opcode with no minor opcode, a sequence number
        // and no synchronous reply, and its create, readBody and decode forward to the static
        // methods below.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_TEXT_16;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public PolyText16RequestEnvelope create(RawPolyText16Request request) {
            return new PolyText16RequestEnvelope(request);
        }

        @Override
        public PolyText16RequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                                                  XByteBuffer buffer) throws ErrorException {
            // The header's detail byte is not passed on; only the length reaches the static
            // readBody, which needs it to size the text.
            return PolyText16RequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public PolyText16RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
                                                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return PolyText16RequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawPolyText16Request translate(RawPolyText16Request request, ITranslator translator) {
            // Builds a new request rather than changing the input: the drawable and gc ids go
            // through translator.translateXID, the client index and sequence number come from the
            // translator, and x, y and the same buf array carry over unchanged.
            int xid;

            xid = translator.translateXID(request.drawable.xid);
            RawDRAWABLE drawable = new RawDRAWABLE(xid);

            xid = translator.translateXID(request.gc.xid);
            RawGCONTEXT gc = new RawGCONTEXT(xid);

            return new RawPolyText16Request(translator.getClientIndex(), translator.getSequenceNumber(), drawable, gc,
                    request.x, request.y, request.buf);
        }
    };

	/**
	 * Returns the envelope size on the X client connector wire, including
	 * header, for the specified raw request.
     *
	 */
    public static int getSize(RawPolyText16Request request) {
        // The 16 bytes cover the 4-byte request header, the 4-byte drawable and gc ids and the two
        // 2-byte coordinates; the text items follow, plus the padding XByteBuffer.pad gives for
        // their length. The result is in bytes, and callers shift it right by 2 to get the length
        // in 4-byte units.
        int size = 16;

        size += request.buf.length;
        size += XByteBuffer.pad(request.buf.length);

        return size;
    }

	/**
	 * Creates a PolyText16RequestEnvelope from the provided parameters.
     *
	 */
    public static PolyText16RequestEnvelope create(int clientIndex, long sequenceNumber, RawDRAWABLE drawable,
            RawGCONTEXT gc, int x, int y, byte[] buf) {
        RawPolyText16Request request = new RawPolyText16Request(clientIndex, sequenceNumber, drawable, gc, x, y, buf);

        return new PolyText16RequestEnvelope(request);
    }

	/**
	 * Creates an PolyText16RequestEnvelope based on the PolyText16Request
	 * body contained in the specified byte buffer.
     *
	 */
    public static PolyText16RequestEnvelope readBody(int clientIndex, long sequenceNumber, int length,
            XByteBuffer buffer) throws ErrorException {
        // Fields are read in wire order after the header: drawable id, gc id, x, y, then the text
        // items.
        int xid = buffer.getCARD32asInt();
        RawDRAWABLE drawable = new RawDRAWABLE(xid);

        xid = buffer.getCARD32asInt();
        RawGCONTEXT gc = new RawGCONTEXT(xid);

        int x = buffer.getINT16asInt();
        int y = buffer.getINT16asInt();

        // The text size comes from the header length field, not from the bytes themselves;
        // getTextSize turns a length that is too short or too large into an empty array.
        byte[] buf = new byte[getTextSize(length)];
        buffer.getLISTofINT8(buf, true);

        RawPolyText16Request request = new RawPolyText16Request(clientIndex, sequenceNumber, drawable, gc, x, y, buf);

        return new PolyText16RequestEnvelope(request);
    }

	/**
	 * Writes the body of the specified PolyText16Request to the provided
	 * byte buffer.
     *
	 */
    public static void writeBody(RawPolyText16Request request, XByteBuffer buffer) {
        // Writes in the same order readBody reads and leaves out the 4-byte header, so a body
        // written here is valid input for readBody.
        buffer.putCARD32asInt(request.drawable.xid);
        buffer.putCARD32asInt(request.gc.xid);
        buffer.putINT16asInt(request.x);
        buffer.putINT16asInt(request.y);
        buffer.putLISTofINT8(request.buf, true);
    }

	/**
	 * Creates an PolyText16RequestEnvelope by decoding the body contained
	 * in the specified decode buffer.
     *
	 */
    public static PolyText16RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Decode the length, which determines the size of the text buffer
        int length = buffer.decodeLength();

        // Each id is preceded by one flag bit that encode sets when any of the id's top three bits
        // is set; a 1 selects a 32-bit decode and a 0 a 29-bit decode, both against the same
        // drawableCache.
        int xid;
        if (buffer.readLowOrderNBits(1) == 1) // XID of a 32-bit resource
        {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        }
        else { // XID of 29 bits is encoded
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE drawable = new RawDRAWABLE(xid);

        // Same flag-bit scheme for the gc id, using gcCache.
        if (buffer.readLowOrderNBits(1) == 1) // XID of a 32-bit resource
        {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
        }
        else { // XID of 29 bits is encoded
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        }
        RawGCONTEXT gc = new RawGCONTEXT(xid);

        // Each coordinate uses a short cache fetched by name with argument 8, and 16 bits; encode
        // and both field sets use the same names, so every path shares these coordinate caches.
        int x = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
        int y = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);

        // The decoded length counts 4-byte units of the whole request, so getTextSize turns it
        // into the number of text bytes to read.
        byte[] buf = buffer.decodeLISTofINT8(getTextSize(length));

        // The client index comes from clientCache, not from the stream.
        RawPolyText16Request request = new RawPolyText16Request(clientCache.index, sequenceNumber, drawable, gc, x, y,
                buf);

        return new PolyText16RequestEnvelope(request);
    }

	/**
	 * Encodes the specified PolyText16Request.
     *
	 */
    public static void encode(RawPolyText16Request request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The length is written first because decode needs it to size the text; it is getSize in
        // 4-byte units, so padding is part of the text decode reads back.
        int length = PolyText16RequestEnvelope.getSize(request) >> 2;
        buffer.encodeLength(length);

        // Mask 0xE0000000 tests the top three bits: for id 0x00400001 they are clear, so a 0 flag
        // and 29 bits go out; for 0x20000000 one is set, so a 1 flag and all 32 bits go out.
        if ((request.drawable.xid & 0xE0000000) != 0) // XID of a 32-bit resource
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // XID of 29-bits is encoded
            buffer.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
        }

        // Same flag-bit scheme for the gc id, using gcCache.
        if ((request.gc.xid & 0xE0000000) != 0) // XID of a 32-bit resource
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // XID of 29-bits is encoded
            buffer.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 29);
        }
        // x, y and the text go last, in the order decode reads them; the text byte count is not
        // written, since decode derives it from the length.
        buffer.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
        buffer.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);
        buffer.encodeLISTofINT8(request.buf);
    }

	/**
	 * Constructs PolyText16RequestEnvelope.
     *
	 */
    public PolyText16RequestEnvelope(RawPolyText16Request request) {
        super(request);
    }

    /**
     * Turns a request length in 4-byte units into the text byte count by removing the 4 units of
     * header and fixed fields. Example: length 7 gives (7 - 4) << 2 = 12 bytes. The arithmetic is
     * done in long so a large length cannot wrap; a length below 4 or a result above
     * Integer.MAX_VALUE yields 0, an empty text.
     */
    private static int getTextSize(int length) {
        long size = ((long) length - 4) << 2;
        if (size < 0 || size > Integer.MAX_VALUE) {
            return 0;
        }
        return (int) size;
    }

    @Override
    public int getSize() {
        return getSize(this.request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The buffer is asked for 4 bytes less than the full size because the static writeBody
        // does not write the request header.
        int size = getSize(this.request) - 4;

        XByteBuffer buffer = output.need(size);

        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
        // Each call builds new field sets, and each set takes its fields from this envelope when
        // it is constructed.
        return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

	/**
	 * FieldSet1 is comprised of the bitfields and caches referencing the
	 * length, drawable, gc, buf fields.
     *
	 */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyText16Request> {
        // non-compressed fields, lengths and alignment
        private final int length;

        // compressed bit fields
        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;
        private final byte[] buf;

        /**
         * The length is kept in 4-byte units from getSize; drawable, gc and buf are the request's
         * own objects, assigned directly.
         */
        public FieldSet1 (XRequestEnvelope<RawPolyText16Request> envelope) {
            RawPolyText16Request request = envelope.getRequest();

            length = envelope.getSize() >> 2;

            // compressed bit fields
            drawable = request.drawable;
            gc = request.gc;
            buf = request.buf;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_TEXT_16;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public void encode (XRequestEnvelope<RawPolyText16Request> envelope, ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Only x and y are written; this set holds length, drawable, gc and buf, so its decode
            // rebuilds those from its own fields.
            RawPolyText16Request request = envelope.getRequest();

            buffer.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
            buffer.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);
        }

        @Override
        public XRequestEnvelope<RawPolyText16Request> decode (long sequenceNumber, ForwarderClientState clientCache,
                                                              SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            int x = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
            int y = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);

            // The rebuilt request reuses this set's drawable, gc and buf objects, so its text
            // array is the one held by this set.
            RawPolyText16Request request = new RawPolyText16Request(clientCache.index, sequenceNumber, drawable, gc, x,
                    y, buf);

            return new PolyText16RequestEnvelope(request);
        }

        @Override
        public int hashCode () {
            // The hash covers the opcode ordinal and the four fields that equals compares, with
            // buf hashed by content, so equal sets hash alike.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + length;
            result = 31 * result + drawable.hashCode();
            result = 31 * result + gc.hashCode();
            result = 31 * result + Arrays.hashCode(buf);
            return result;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            FieldSet1 that = (FieldSet1)obj;

            // Fields are compared one by one: buf by content through Arrays.equals, drawable and
            // gc through their own equals.
            if (this.length != that.length) {
                return false;
            }
            if (!this.drawable.equals(that.drawable)) {
                return false;
            }
            if (!this.gc.equals(that.gc)) {
                return false;
            }
            if (!Arrays.equals(this.buf, that.buf)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString () {
            return "PolyText16RequestEnvelope.FieldSet1[drawable, gc, buf]";
        }
    }

	/**
	 * FieldSet2 is comprised of the bitfields and caches referencing the
	 * drawable and gc fields.
     *
	 */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyText16Request> {
        // compressed bit fields
        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;

        public FieldSet2 (XRequestEnvelope<RawPolyText16Request> envelope) {
            // Holds only the drawable and gc; the length, coordinates and text are carried in the
            // stream.
            RawPolyText16Request request = envelope.getRequest();

            // compressed bit fields
            drawable = request.drawable;
            gc = request.gc;
        }

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.POLY_TEXT_16;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public void encode (XRequestEnvelope<RawPolyText16Request> envelope, ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
            // Writes length, x, y and the text in the order decode reads them; unlike the full
            // encode, no flag bits or ids are sent, since this set supplies them.
            buffer.encodeLength(envelope.getSize() >> 2);

            RawPolyText16Request request = envelope.getRequest();

            buffer.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
            buffer.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);

            buffer.encodeLISTofINT8(request.buf);
        }

        @Override
        public XRequestEnvelope<RawPolyText16Request> decode (long sequenceNumber, ForwarderClientState clientCache,
                                                              SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
            // The length is read first because the text byte count that getTextSize derives from
            // it is needed after x and y.
            int length = buffer.decodeLength();

            int x = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.x", 8), 16);
            int y = buffer.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText16Request.y", 8), 16);

            byte[] buf = buffer.decodeLISTofINT8(getTextSize(length));

            RawPolyText16Request request = new RawPolyText16Request(clientCache.index, sequenceNumber, drawable, gc, x,
                    y, buf);

            return new PolyText16RequestEnvelope(request);
        }

        @Override
        public int hashCode () {
            // The hash covers the opcode ordinal, drawable and gc, matching the fields that equals
            // compares.
            int result = getMajorOpCode().ordinal();
            result = 31 * result + drawable.hashCode();
            result = 31 * result + gc.hashCode();
            return result;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            FieldSet2 that = (FieldSet2)obj;

            if (!this.drawable.equals(that.drawable)) {
                return false;
            }
            if (!this.gc.equals(that.gc)) {
                return false;
            }

            return true;
        }

        @Override
        public String toString () {
            return "PolyText16RequestEnvelope.FieldSet2[drawable, gc]";
        }
    }
}
