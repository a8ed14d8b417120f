/*
 * Models the X11 PolyText8 request as it passes through the forwarder. readBody and writeBody move
 * it to and from the raw wire body. encode and decode compress it against per-client caches in
 * ForwarderClientState, and the factory's translate remaps its XIDs for playback. encode and
 * decode must write and read the same fields in the same order, with the same caches and bit
 * widths, because both sides share cache state and any mismatch throws off every later request.
 * The nested field sets let a request that repeats an earlier one's length, drawable and gc (and
 * optionally text) be sent as only the fields that differ.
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
import com.meldavex.rx.xserver.clientconnector.request.RawPolyText8Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class PolyText8RequestEnvelope extends XRequestEnvelope<RawPolyText8Request> {
	/**
	 * Factory for POLY_TEXT_8, which has no minor opcode. Its readBody ignores the header's detail
	 * byte, and both readBody and decode hand off to the static methods below.
	 */
	public static final IRequestFactory<RawPolyText8Request> factory = new IRequestFactory<RawPolyText8Request>() {
		public OpCode getMajorOpCode() { return OpCode.POLY_TEXT_8; }
		public Enum getMinorOpCode() { return null; }
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }

		@Override
		public PolyText8RequestEnvelope create(RawPolyText8Request request) {
			return new PolyText8RequestEnvelope(request);
		}

		@Override
		public PolyText8RequestEnvelope readBody(int clientIndex,
				long sequenceNumber, byte detail, int length, XByteBuffer body)
				throws ErrorException {
			return PolyText8RequestEnvelope.readBody(clientIndex, sequenceNumber,
					length, body);
		}

		@Override
		public PolyText8RequestEnvelope decode(long sequenceNumber,
				SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer request) {
			return PolyText8RequestEnvelope.decode(sequenceNumber, requestCache,
					clientCache, request);
		}

		@Override
		public RawPolyText8Request translate(RawPolyText8Request request, ITranslator context) {
			RawDRAWABLE drawable = new RawDRAWABLE(context.translateXID(request.drawable.xid));
			RawGCONTEXT gc = new RawGCONTEXT(context.translateXID(request.gc.xid));
			return new RawPolyText8Request(context.getClientIndex(), context.getSequenceNumber(),
					drawable, gc, request.x, request.y, request.buf);
		}
	};

	/**
	 * Returns the whole request size in bytes, header included: 16 fixed bytes (4 header, 4
	 * drawable, 4 gc, 2 x, 2 y) plus the item bytes and their padding. With X11's 4-byte padding,
	 * a 5-byte buf gives 16 + 5 + 3 = 24, which callers shift right by 2 to get length 6.
	 */
	public static int getSize(RawPolyText8Request request) {
		int length = 16;
		length += request.buf.length;
		length += XByteBuffer.pad(request.buf.length);
		return length;
	}
	public static PolyText8RequestEnvelope create(int clientIndex, long sequenceNumber,
			RawDRAWABLE drawable, RawGCONTEXT gc, int x, int y, byte[] buf) {
		RawPolyText8Request request = new RawPolyText8Request(clientIndex, sequenceNumber,
				drawable, gc, x, y, buf);
		return new PolyText8RequestEnvelope(request);
	}

	/**
	 * Parses the body that follows the 4-byte header; length is the client's request length in
	 * 4-byte units, header included.
	 */
	public static PolyText8RequestEnvelope readBody(int clientIndex, long sequenceNumber,
				int length, XByteBuffer body) throws ErrorException {

		int drawableXID = body.getCARD32asInt();
		RawDRAWABLE drawable = new RawDRAWABLE(drawableXID);
		int gcXID = body.getCARD32asInt();
		RawGCONTEXT gc = new RawGCONTEXT(gcXID);
		int x = body.getINT16asInt();
		int y = body.getINT16asInt();
		// The 16 fixed bytes are 4 units, so the rest of the body is (length - 4) * 4 bytes;
		// length 6 yields an 8-byte buf. Padding is kept inside buf, so buf.length is a multiple
		// of 4 here. A length below 4 makes the size negative, and the allocation throws
		// NegativeArraySizeException.
		byte[] buf = new byte[(length - 4) << 2];
		body.getLISTofINT8(buf, true);

		RawPolyText8Request request = new RawPolyText8Request(clientIndex, sequenceNumber,
				drawable, gc, x, y, buf);
		return new PolyText8RequestEnvelope(request);
	}

	/**
	 * Writes the body fields in the same order readBody reads them; the 4-byte request header is
	 * not written here.
	 */
	public static void writeBody(RawPolyText8Request request, XByteBuffer body) {
		body.putCARD32asInt(request.drawable.xid);
		body.putCARD32asInt(request.gc.xid);
		body.putINT16asInt(request.x);
		body.putINT16asInt(request.y);
		body.putLISTofINT8(request.buf, true);
	}

	/**
	 * Inverse of encode: reads the length first, then each field with the same cache and width the
	 * encoder used, in the same order.
	 */
	public static PolyText8RequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer request) {

		int length = request.decodeLength();
        // A 1-bit flag gives the width the encoder chose: 1 means the full 32 bits, 0 means the
        // XID's top three bits were zero and only 29 bits were sent.
        int drawableXID = (request.readLowOrderNBits(1) == 1)
            ? request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32)
            : request.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        RawDRAWABLE drawable = new RawDRAWABLE(drawableXID);
        int gcXID = (request.readLowOrderNBits(1) == 1)
            ? request.decodeCARD32asInt(clientCache.requestCache.gcCache, 32)
            : request.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
        RawGCONTEXT gc = new RawGCONTEXT(gcXID);
        // x and y each use their own short cache, looked up by a string key with argument 8, so
        // encoder and decoder must use identical keys.
        int x = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
        int y = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
		// The item byte count comes from the length in 4-byte units, so the result includes
		// padding; the text compressor, font cache and delta cache are the same three that encode
		// uses.
		byte[] buf = request.decodeLISTofINT8((length-4) << 2, clientCache.requestCache.polyText8TextCompressor, clientCache.requestCache.polyText8FontCache, clientCache.requestCache.polyText8DeltaCache);
		// The client index is taken from clientCache, not read from the stream.
		RawPolyText8Request rawRequest = new RawPolyText8Request(clientCache.index, sequenceNumber,
				drawable, gc, x, y, buf);

		return new PolyText8RequestEnvelope(rawRequest);
	}

	/**
	 * Writes the compressed form of the request; every step here must stay in the same order as in
	 * decode.
	 */
	public static void encode(RawPolyText8Request request, ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer encodedRequest) {

		// Length in 4-byte units, e.g. a 24-byte request becomes 6.
		int length = getSize(request) >> 2;
        encodedRequest.encodeLength(length);
        // The mask 0xE0000000 selects the top three bits. An XID such as 0x04000001 has them
        // clear, so it fits in 29 bits and the flag is 0; 0xE0000001 sets the flag and is sent in
        // 32 bits.
        if ((request.drawable.xid & 0xE0000000) != 0) {
            encodedRequest.writeLowOrderNBits(1, 1);
            encodedRequest.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            encodedRequest.writeLowOrderNBits(0, 1);
            encodedRequest.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
        }
        if ((request.gc.xid & 0xE0000000) != 0) {
            encodedRequest.writeLowOrderNBits(1, 1);
            encodedRequest.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 32);
        } else {
            encodedRequest.writeLowOrderNBits(0, 1);
            encodedRequest.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 29);
        }
        encodedRequest.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
        encodedRequest.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
        encodedRequest.encodeLISTofINT8(request.buf, clientCache.requestCache.polyText8TextCompressor, clientCache.requestCache.polyText8FontCache, clientCache.requestCache.polyText8DeltaCache);

	}

	public PolyText8RequestEnvelope(RawPolyText8Request request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(this.request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> byteBuffer) {
		// The header's 4 bytes are left out of the space requested, so a 24-byte request asks need
		// for 20 bytes.
		int length = getSize(this.request) - 4;
		XByteBuffer out = byteBuffer.need(length);
		writeBody(this.request, out);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
			XEncodeBuffer encodedRequest) {
		encode(this.request, clientCache, requestCache, encodedRequest);
	}

    @Override
    public RequestFieldSet[] getFieldSets() {
        // FieldSet1 covers length, drawable, gc and buf, so a match leaves only x and y to encode.
        // FieldSet2 covers length, drawable and gc, so x, y and buf are still sent.
        return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

    /**
     * Key made of the fields an earlier request shared with this one. equals and hashCode use
     * exactly these fields, so two requests with the same length, drawable, gc and text bytes
     * compare equal whatever their x and y.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawPolyText8Request> {
        private final int length;
        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;
        private final byte[] buf;
        public FieldSet1(XRequestEnvelope<RawPolyText8Request> requestEnvelope) {
            RawPolyText8Request request = requestEnvelope.getRequest();
            // Stored in 4-byte units rather than bytes, the same unit encode writes.
            this.length = requestEnvelope.getSize() >> 2;
            this.drawable = request.drawable;
            this.gc = request.gc;
            this.buf = request.buf;
        }
        public OpCode getMajorOpCode() { return OpCode.POLY_TEXT_8; }
        public Enum getMinorOpCode() { return null; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        /**
         * Sends only x and y, through the same short caches the full encode uses, so both paths
         * share that cache state.
         */
        @Override
        public void encode(XRequestEnvelope<RawPolyText8Request> requestEnvelope,
                ForwarderClientState clientCache,
                SequenceNumberQueueEntry request, XEncodeBuffer encodedRequest) {
            RawPolyText8Request rawRequest = requestEnvelope.getRequest();
            encodedRequest.encodeINT16asInt(rawRequest.x, clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
            encodedRequest.encodeINT16asInt(rawRequest.y, clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
        }

        /**
         * Reuses the drawable, gc and buf array stored in this field set, so it is only correct on
         * a decoder whose field set was built from an equal earlier request. The rebuilt request
         * shares that buf array.
         */
        @Override
        public XRequestEnvelope<RawPolyText8Request> decode(long sequenceNumber,
                ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XDecodeBuffer request) {
            int x = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
            int y = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
            RawPolyText8Request rawRequest = new RawPolyText8Request(clientCache.index, sequenceNumber,
                    this.drawable, this.gc, x, y, this.buf);
            return new PolyText8RequestEnvelope(rawRequest);
        }

        /**
         * Folds the opcode ordinal and every compared field together with multiplier 31, which
         * keeps it consistent with equals.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = (31 * result) + length;
            result = (31 * result) + drawable.hashCode();
            result = (31 * result) + gc.hashCode();
            result = (31 * result) + Arrays.hashCode(buf);
            return result;
        }
        /**
         * Compares buf by content through Arrays.equals, so separate arrays holding the same bytes
         * still match.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FieldSet1 that = (FieldSet1)obj;
            if (length != that.length) return false;
            if (!drawable.equals(that.drawable)) return false;
            if (!gc.equals(that.gc)) return false;
            if (!Arrays.equals(buf, that.buf)) return false;
            return true;
        }
        @Override
        public String toString() {
            return "PolyText8RequestEnvelope.FieldSet1[drawable, gc, buf]";
        }
    }

    /**
     * Key without the text bytes: two requests match when length, drawable and gc agree, and the
     * text is then always sent.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawPolyText8Request> {
        private final int length;
        private final RawDRAWABLE drawable;
        private final RawGCONTEXT gc;
        public FieldSet2(XRequestEnvelope<RawPolyText8Request> requestEnvelope) {
            RawPolyText8Request request = requestEnvelope.getRequest();
            this.length = requestEnvelope.getSize() >> 2;
            this.drawable = request.drawable;
            this.gc = request.gc;
        }
        public OpCode getMajorOpCode() { return OpCode.POLY_TEXT_8; }
        public Enum getMinorOpCode() { return null; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public boolean isSynchronous() { return false; }

        /**
         * Sends x and y, then the item bytes through the same three text caches the full encode
         * uses.
         */
        @Override
        public void encode(XRequestEnvelope<RawPolyText8Request> requestEnvelope,
                ForwarderClientState clientCache,
                SequenceNumberQueueEntry request, XEncodeBuffer encodedRequest) {
            RawPolyText8Request rawRequest = requestEnvelope.getRequest();
            encodedRequest.encodeINT16asInt(rawRequest.x, clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
            encodedRequest.encodeINT16asInt(rawRequest.y, clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
            encodedRequest.encodeLISTofINT8(rawRequest.buf, clientCache.requestCache.polyText8TextCompressor, clientCache.requestCache.polyText8FontCache, clientCache.requestCache.polyText8DeltaCache);
        }

        @Override
        public XRequestEnvelope<RawPolyText8Request> decode(long sequenceNumber,
                ForwarderClientState clientCache,
                SequenceNumberQueueEntry requestCache, XDecodeBuffer request) {
            int x = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.x", 8), 16);
            int y = request.decodeINT16asInt(clientCache.requestCache.getShortCache("RawPolyText8Request.y", 8), 16);
            // The item length comes from the stored length, not from the stream: a stored length
            // of 6 units gives 8 bytes. This is why length is part of equals.
            byte[] buf = request.decodeLISTofINT8((length-4) << 2, clientCache.requestCache.polyText8TextCompressor, clientCache.requestCache.polyText8FontCache, clientCache.requestCache.polyText8DeltaCache);
            RawPolyText8Request rawRequest = new RawPolyText8Request(clientCache.index, sequenceNumber,
                    this.drawable, this.gc, x, y, buf);
            return new PolyText8RequestEnvelope(rawRequest);
        }

        /**
         * Same scheme as FieldSet1's hashCode, without buf.
         */
        @Override
        public int hashCode() {
            int result = getMajorOpCode().ordinal();
            result = (31 * result) + length;
            result = (31 * result) + drawable.hashCode();
            result = (31 * result) + gc.hashCode();
            return result;
        }
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            FieldSet2 that = (FieldSet2)obj;
            if (length != that.length) return false;
            if (!drawable.equals(that.drawable)) return false;
            if (!gc.equals(that.gc)) return false;
            return true;
        }
        @Override
        public String toString() {
            return "PolyText8RequestEnvelope.FieldSet2[drawable, gc]";
        }
    }
}
