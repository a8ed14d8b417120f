/*
 * Builds, parses, serializes and compactly encodes PolySegment requests, each made of a drawable
 * id, a graphics-context id and a list of segments. The factory reports the opcode metadata and
 * sends readBody and decode to the static methods of the same names, and translate rewrites both
 * ids. readBody and writeBody handle the plain body: two 32-bit ids, then 8 bytes per segment.
 * encode and decode use the drawable and gc caches in clientCache.requestCache and must write and
 * read in the same order: length, flag bit and drawable, flag bit and gc, then the segment list.
 * The two field sets are keys for matching requests: FieldSet1 covers every field, FieldSet2 only
 * the two ids, and each set's encode writes only what its key lacks.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSEGMENT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolySegmentRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * @see com.meldavex.rx.xserver.clientconnector.request.RawPolySegmentRequest
 */
public final class PolySegmentRequestEnvelope extends XRequestEnvelope<RawPolySegmentRequest> {
	//
	// static fields
	//

	public static final IRequestFactory<RawPolySegmentRequest> factory = new IRequestFactory<RawPolySegmentRequest>() {
		//
		// IRequestFactory methods
		//

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.POLY_SEGMENT;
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
		public PolySegmentRequestEnvelope create(RawPolySegmentRequest request) {
			return new PolySegmentRequestEnvelope(request);
		}

		@Override
		public PolySegmentRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return PolySegmentRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public PolySegmentRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
		                                         ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PolySegmentRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawPolySegmentRequest translate(RawPolySegmentRequest request, ITranslator translator) {
			// did
			int xid = translator.translateXID(request.did.xid);
			// Both translated ids go into new wrapper objects, and the new request takes the
			// translator's client index and sequence number. The incoming request's fields are not
			// reassigned here, and the same segments array is handed to the new request.
			RawDRAWABLE did = new RawDRAWABLE(xid);

			// gc
			int gcXid = translator.translateXID(request.gcid.xid);
			RawGCONTEXT gcid = new RawGCONTEXT(gcXid);

			// NOTE: The segments are passed through untranslated.

			// return
			return new RawPolySegmentRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, gcid, request.segments);
		}
	};

	/**
	 * Returns the request size in bytes: a 12-byte fixed part (4-byte header, drawable, gc) plus 8
	 * bytes per segment (four INT16 values). For example, 3 segments give 12 + 24 = 36 bytes,
	 * which is 9 four-byte words.
	 */
	public static int getSize(RawPolySegmentRequest request) {
		int size = 12;

		// segments
		size += 8 * request.segments.length;

		return size;
	}

	public static PolySegmentRequestEnvelope create(int clientIndex, long sequenceNumber,
	                                                RawDRAWABLE did, RawGCONTEXT gcid, RawSEGMENT[] segments) {

		RawPolySegmentRequest request = new RawPolySegmentRequest(clientIndex, sequenceNumber, did, gcid, segments);
		return new PolySegmentRequestEnvelope(request);
	}

	/**
	 * Reads the body after the 4-byte header. length counts 4-byte words of the whole request, so
	 * removing 3 words (header, drawable, gc) and halving gives the segment count: length 9 gives
	 * (9 - 3) >> 1 = 3 segments. Math.max turns a length below 3 into zero segments, and an odd
	 * leftover word is not read.
	 */
	public static PolySegmentRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
		// did
		int xid = buffer.getCARD32asInt();
		RawDRAWABLE did = new RawDRAWABLE(xid);

		// gc
		int gcXid = buffer.getCARD32asInt();
		RawGCONTEXT gcid = new RawGCONTEXT(gcXid);

		// segments
		RawSEGMENT[] segments = new RawSEGMENT[Math.max(0, (length - 3) >> 1)];
		// Fewer than six segments are read one INT16 at a time. Six or more are fetched with one
		// bulk get and then decoded by hand from the byte array, following the buffer's byte
		// order.
		if (segments.length < 6) {
			for (int i = 0; i < segments.length; i++) {
				short fromX = buffer.getINT16();
				short fromY = buffer.getINT16();
				RawPOINT from = new RawPOINT(fromX, fromY);

				short toX = buffer.getINT16();
				short toY = buffer.getINT16();
				RawPOINT to = new RawPOINT(toX, toY);

				segments[i] = new RawSEGMENT(from, to);
			}
		} else {
			int index = 0;
			byte[] bytes = new byte[8 * segments.length];
			buffer.get(bytes);

			// Little-endian puts the low byte first. The & 0xff mask stops sign extension before
			// the two bytes are joined, and the short cast brings the sign back: bytes 0xFE, 0xFF
			// join to 0xFFFE, which is -2.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i = 0; i < segments.length; i++) {
					short fromX = (short) ((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					short fromY = (short) ((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					RawPOINT from = new RawPOINT(fromX, fromY);

					short toX = (short) ((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					short toY = (short) ((bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8));
					RawPOINT to = new RawPOINT(toX, toY);

					segments[i] = new RawSEGMENT(from, to);
				}
			} else {
				// Big-endian puts the high byte first, so the shifts are the reverse of the
				// little-endian branch.
				for (int i = 0; i < segments.length; i++) {
					short fromX = (short) (((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					short fromY = (short) (((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					RawPOINT from = new RawPOINT(fromX, fromY);

					short toX = (short) (((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					short toY = (short) (((bytes[index++] & 0xff) << 8) | (bytes[index++] & 0xff));
					RawPOINT to = new RawPOINT(toX, toY);

					segments[i] = new RawSEGMENT(from, to);
				}
			}
		}

		// return
		RawPolySegmentRequest request = new RawPolySegmentRequest(clientIndex, sequenceNumber, did, gcid, segments);
		return new PolySegmentRequestEnvelope(request);
	}

	/**
	 * Writes the body in the same field order that readBody reads it, and uses the same
	 * six-segment threshold to choose between per-field puts and one bulk put.
	 */
	public static void writeBody(RawPolySegmentRequest request, XByteBuffer buffer) {
		// did
		buffer.putCARD32asInt(request.did.xid);

		// gc
		buffer.putCARD32asInt(request.gcid.xid);

		// segments
		if (request.segments.length < 6) {
			for (int i = 0; i < request.segments.length; i++) {
				buffer.putINT16(request.segments[i].from.x);
				buffer.putINT16(request.segments[i].from.y);
				buffer.putINT16(request.segments[i].to.x);
				buffer.putINT16(request.segments[i].to.y);
			}
		} else {
			int index = 0;
			byte[] bytes = new byte[8 * request.segments.length];
			// A (byte) cast keeps the low 8 bits and >> 8 gives the high byte. For x = -2 (0xFFFE)
			// the little-endian branch writes 0xFE then 0xFF, and the big-endian branch writes
			// 0xFF then 0xFE.
			if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
				for (int i = 0; i < request.segments.length; i++) {
					bytes[index++] = (byte) request.segments[i].from.x;
					bytes[index++] = (byte) (request.segments[i].from.x >> 8);
					bytes[index++] = (byte) request.segments[i].from.y;
					bytes[index++] = (byte) (request.segments[i].from.y >> 8);
					bytes[index++] = (byte) request.segments[i].to.x;
					bytes[index++] = (byte) (request.segments[i].to.x >> 8);
					bytes[index++] = (byte) request.segments[i].to.y;
					bytes[index++] = (byte) (request.segments[i].to.y >> 8);
				}
			} else {
				for (int i = 0; i < request.segments.length; i++) {
					bytes[index++] = (byte) (request.segments[i].from.x >> 8);
					bytes[index++] = (byte) request.segments[i].from.x;
					bytes[index++] = (byte) (request.segments[i].from.y >> 8);
					bytes[index++] = (byte) request.segments[i].from.y;
					bytes[index++] = (byte) (request.segments[i].to.x >> 8);
					bytes[index++] = (byte) request.segments[i].to.x;
					bytes[index++] = (byte) (request.segments[i].to.y >> 8);
					bytes[index++] = (byte) request.segments[i].to.y;
				}
			}
			// The whole array is written in one put, after every segment has been packed in the
			// chosen byte order.
			buffer.put(bytes);
		}
	}

	/**
	 * Reads the fields in exactly the order encode writes them. Each id is preceded by one flag
	 * bit that chooses a 32-bit or a 29-bit decode against its cache, so a change to either method
	 * must be matched in the other.
	 */
	public static PolySegmentRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
	                                                ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// length
		int length = buffer.decodeLength();

		// did
		int xid;
		if (buffer.readLowOrderNBits(1) == 1) {
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
		} else {
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
		}
		RawDRAWABLE did = new RawDRAWABLE(xid);

		// gc
		int gcXid;
		if (buffer.readLowOrderNBits(1) == 1) {
			gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
		} else {
			gcXid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
		}
		RawGCONTEXT gcid = new RawGCONTEXT(gcXid);

		// segments
		int numSegments = Math.max(0, (length - 3) >> 1);
		RawSEGMENT[] segments = buffer.decodeLISTofRawSEGMENT(numSegments, clientCache.requestCache);

		// return
		RawPolySegmentRequest request = new RawPolySegmentRequest(clientCache.index, sequenceNumber, did, gcid, segments);
		return new PolySegmentRequestEnvelope(request);
	}

	public static void encode(RawPolySegmentRequest request, ForwarderClientState clientCache,
	                          SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

		// length
		int length = getSize(request) >> 2;
		buffer.encodeLength(length);

		// did
		if ((request.did.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
		}

		// gc
		if ((request.gcid.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
		}

		// segments
		buffer.encodeLISTofRawSEGMENT(request.segments, clientCache.requestCache);
	}

	//
	// Constructors
	//

	public PolySegmentRequestEnvelope(RawPolySegmentRequest request) {
		super(request);
	}

	//
	// Methods 
	//

	@Override
	public int getSize() {
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// getSize includes the 4-byte header, but writeBody writes only the 8-byte id part and the
		// segments. So the space requested is getSize minus 4: 3 segments need 36 - 4 = 32 bytes.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	@Override
	public RequestFieldSet[] getFieldSets() {
		// Returns a full-match key covering every field and a partial key covering only the two
		// ids.
		return new RequestFieldSet[] {new FieldSet1(this), new FieldSet2(this)};
	}

	//
	// inner classes
	//

	public static final class FieldSet1 implements RequestFieldSet<RawPolySegmentRequest> {
		// instance fields
		private final int length;
		private final RawDRAWABLE did;
		private final RawGCONTEXT gcid;
		private final RawSEGMENT[] segments;

		//
		// Constructors
		//

		public FieldSet1(XRequestEnvelope<RawPolySegmentRequest> envelope) {
			// Captures the length in words and the three payload fields, so two equal FieldSet1
			// keys describe identical request bodies.
			RawPolySegmentRequest request = envelope.getRequest();

			length = envelope.getSize() >> 2;
			did = request.did;
			gcid = request.gcid;
			segments = request.segments;
		}

		@Override
		public int hashCode() {
			// Starts from the opcode ordinal, then mixes in every field that equals compares, so
			// equal sets always hash alike. Arrays.hashCode relies on RawSEGMENT's own hashCode
			// for each element.
			int result = getMajorOpCode().ordinal();
			result = 31 * result + length;
			result = 31 * result + did.hashCode();
			result = 31 * result + gcid.hashCode();
			result = 31 * result + Arrays.hashCode(segments);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// The exact-class check means a FieldSet1 never equals a FieldSet2, even when both
			// hold the same ids.
			if (obj == null || getClass() != obj.getClass())
				return false;

			FieldSet1 that = (FieldSet1) obj;

			if (length != that.length)
				return false;
			if (!did.equals(that.did))
				return false;
			if (!gcid.equals(that.gcid))
				return false;
			// Arrays.equals compares the segments one by one with RawSEGMENT.equals, so two
			// different arrays with equal contents still match.
			if (!Arrays.equals(segments, that.segments))
				return false;
			
			return true;
		}

		@Override
		public String toString() {
			return "PolySegmentRequestEnvelope.FieldSet1[did, gcid, segments]";
		}

		@Override
		public OpCode getMajorOpCode() {
			return factory.getMajorOpCode();
		}

		@Override
		public Enum getMinorOpCode() {
			return factory.getMinorOpCode();
		}

		@Override
		public boolean hasSequenceNumber() {
			return factory.hasSequenceNumber();
		}

		@Override
		public boolean isSynchronous() {
			return factory.isSynchronous();
		}

		// All fields are part of the set, so nothing needs to be written.
		@Override
		public void encode(XRequestEnvelope<RawPolySegmentRequest> envelope, ForwarderClientState clientCache,
		                   SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		}

		@Override
		public XRequestEnvelope<RawPolySegmentRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
		                                                      SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
			// Nothing is read from the buffer. The request is rebuilt from the stored fields, and
			// only the sequence number and client index come from the call. The stored segments
			// array is shared with the new request.
			RawPolySegmentRequest request = new RawPolySegmentRequest(clientCache.index, sequenceNumber, did, gcid, segments);
			return new PolySegmentRequestEnvelope(request);
		}
	}

	public static final class FieldSet2 implements RequestFieldSet<RawPolySegmentRequest> {
		// instance fields
		private final RawDRAWABLE did;
		private final RawGCONTEXT gcid;

		//
		// Constructors
		//

		public FieldSet2(XRequestEnvelope<RawPolySegmentRequest> envelope) {
			// Only the two ids form this key, so requests that differ only in their segments,
			// including how many there are, produce equal FieldSet2 keys.
			RawPolySegmentRequest request = envelope.getRequest();

			did = request.did;
			gcid = request.gcid;
		}

		@Override
		public int hashCode() {
			// Hash and equality cover only the opcode and the two ids, matching what the key
			// holds.
			int result = getMajorOpCode().ordinal();
			result = 31 * result + did.hashCode();
			result = 31 * result + gcid.hashCode();
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;

			FieldSet2 that = (FieldSet2) obj;

			if (!did.equals(that.did))
				return false;
			if (!gcid.equals(that.gcid))
				return false;

			return true;
		}

		@Override
		public String toString() {
			return "PolySegmentRequestEnvelope.FieldSet2[did, gcid]";
		}

		@Override
		public OpCode getMajorOpCode() {
			return factory.getMajorOpCode();
		}

		@Override
		public Enum getMinorOpCode() {
			return factory.getMinorOpCode();
		}

		@Override
		public boolean hasSequenceNumber() {
			return factory.hasSequenceNumber();
		}

		@Override
		public boolean isSynchronous() {
			return factory.isSynchronous();
		}

		@Override
		public void encode(XRequestEnvelope<RawPolySegmentRequest> envelope, ForwarderClientState clientCache,
		                   SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

			// length
			buffer.encodeLength(envelope.getSize() >> 2);

			// segments
			RawPolySegmentRequest request = envelope.getRequest();
			buffer.encodeLISTofRawSEGMENT(request.segments, clientCache.requestCache);
		}

		@Override
		public XRequestEnvelope<RawPolySegmentRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
		                                                      SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
			// length
			int length = buffer.decodeLength();

			// segments
			int numSegments = Math.max(0, (length - 3) >> 1);
			RawSEGMENT[] segments = buffer.decodeLISTofRawSEGMENT(numSegments, clientCache.requestCache);

			// return
			RawPolySegmentRequest request = new RawPolySegmentRequest(clientCache.index, sequenceNumber, did, gcid, segments);
			return new PolySegmentRequestEnvelope(request);
		}
	}
}
