/*
 * Converts an X SetClipRectangles request between four forms: the raw request object, its plain
 * wire bytes (readBody and writeBody), a compressed bit stream built against per-client caches
 * (decode and encode), and a replay copy (translate). The factory routes the SET_CLIP_RECTANGLES
 * opcode to these static methods. Lengths move in four-byte words: getSize counts bytes, encode
 * sends that count in words, and readBody and decode turn the word count back into a rectangle
 * array length. Encode and decode must handle the fields in the same order and with the same cache
 * keys, or decode reads the wrong values.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.RawSetClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.structures.ClipOrdering;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetClipRectanglesRequestEnvelope extends XRequestEnvelope<RawSetClipRectanglesRequest> {

	public static final IRequestFactory<RawSetClipRectanglesRequest> factory = new IRequestFactory<RawSetClipRectanglesRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.SET_CLIP_RECTANGLES;
		}

		@Override
		public Enum<?> getMinorOpCode() {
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
		public SetClipRectanglesRequestEnvelope create(RawSetClipRectanglesRequest request) {
			return new SetClipRectanglesRequestEnvelope(request);
		}

		@Override
		public SetClipRectanglesRequestEnvelope readBody(int clientIndex, long seqNumber, byte first, int nBytes, XByteBuffer b) throws ErrorException {
			return SetClipRectanglesRequestEnvelope.readBody(clientIndex, seqNumber, first, nBytes, b);
		}

		@Override
		public SetClipRectanglesRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer) {
			return SetClipRectanglesRequestEnvelope.decode(seqNumber, sequenceItem, client, decodeBuffer);
		}

		@Override
		public RawSetClipRectanglesRequest translate(RawSetClipRectanglesRequest request, ITranslator translator) {

			// Only the graphics context id is remapped. Ordering, origins and rectangles carry
			// over, and the client index and sequence number come from the translator.
			int translatedResourceID = translator.translateXID(request.gcid.xid);
			RawGCONTEXT gcid = new RawGCONTEXT(translatedResourceID);

			return new RawSetClipRectanglesRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.ordering, gcid, request.xOrigin, request.yOrigin, request.rects);
		}

	};

	public static int getSize(RawSetClipRectanglesRequest request) {
		// Twelve fixed bytes cover the header, the gc id and the two 16-bit origins. Each short
		// adds two bytes, so one rectangle of four shorts gives 12 + 8 = 20 bytes.
		int size = 12;
		size += 2 * request.rects.length;
		return size;
	}

	public static SetClipRectanglesRequestEnvelope create(int clientIndex, long seqNumber, int ordering, RawGCONTEXT gcid, int xOrigin, int yOrigin, short[] rects)
	{
		RawSetClipRectanglesRequest request = new RawSetClipRectanglesRequest(clientIndex, seqNumber, ordering, gcid, xOrigin, yOrigin, rects);
		return new SetClipRectanglesRequestEnvelope(request);
	}

	public static SetClipRectanglesRequestEnvelope readBody(int clientIndex, long seqNumber, byte first, int nBytes, XByteBuffer b) throws ErrorException
	{
		// Masking with 255 keeps the header byte unsigned, so a byte of -1 becomes ordering 255.
		int ordering = first & 255;
		int transcoderID1 = b.getCARD32asInt();
		RawGCONTEXT gcid = new RawGCONTEXT(transcoderID1);
		int xOrigin = (int)(b.getINT16asInt());
		int yOrigin = (int)(b.getINT16asInt());
		// each rectangle takes two words and four INT16 values
		short[] rects = new short[Math.max(((nBytes - 3) >> 1) << 2, 0)];
		// nBytes is a word count with three fixed words. A 5-word request gives (5-3)>>1 = 1
		// rectangle and <<2 = 4 shorts to read. An odd leftover word is dropped, and a count under
		// 3 yields an empty array, not a negative size.
		b.getLISTofINT16(rects);
		RawSetClipRectanglesRequest request = new RawSetClipRectanglesRequest(clientIndex, seqNumber, ordering, gcid, xOrigin, yOrigin, rects);
		return new SetClipRectanglesRequestEnvelope(request);
	}

	public static void writeBody(RawSetClipRectanglesRequest request, XByteBuffer b)
	{
		b.putCARD32asInt(request.gcid.xid);
		b.putINT16asInt(request.xOrigin);
		b.putINT16asInt(request.yOrigin);
		b.putLISTofINT16(request.rects);
	}

	public static SetClipRectanglesRequestEnvelope decode(long seqNumber, SequenceNumberQueueEntry sequenceItem, ForwarderClientState client, XDecodeBuffer decodeBuffer)
	{
		int nBytes = decodeBuffer.decodeLength();
		int ordering = decodeBuffer.decodeENUMasInt(ClipOrdering.class);
		int transcoderID1;
		// This is the flag bit encode wrote. A 1 means the id was sent in 32 bits and a 0 means 29
		// bits, both against the same gcCache the encoder used.
		if (decodeBuffer.readLowOrderNBits(1) == 1)
		{
			transcoderID1 = decodeBuffer.decodeCARD32asInt(client.requestCache.gcCache, 32);
		}
		else
		{
			transcoderID1 = decodeBuffer.decodeCARD32asInt(client.requestCache.gcCache, 29);
		}
		RawGCONTEXT gcid = new RawGCONTEXT(transcoderID1);
		// These key strings must match those in encode, because the key picks which per-client
		// cache the value is decoded against.
		int xOrigin = (int)(decodeBuffer.decodeINT16asInt(client.requestCache.getShortCache("RawSetClipRectanglesRequest.xOrigin", 8), 16));
		int yOrigin = (int)(decodeBuffer.decodeINT16asInt(client.requestCache.getShortCache("RawSetClipRectanglesRequest.yOrigin", 8), 16));
		short[] rects = decodeBuffer.decodeLISTofINT16(Math.max(((nBytes - 3) >> 1) << 2, 0), (RawRECTANGLE)(null), client.requestCache, RawSetClipRectanglesRequest.names);
		RawSetClipRectanglesRequest request = new RawSetClipRectanglesRequest(client.index, seqNumber, ordering, gcid, xOrigin, yOrigin, rects);
		return new SetClipRectanglesRequestEnvelope(request);
	}

	public static void encode(RawSetClipRectanglesRequest request, ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
	{
		// The shift is exact when rects has an even length. For example, 20 bytes become 5 words.
		int nBytes = getSize(request) >> 2;
		encodeBuffer.encodeLength(nBytes);
		encodeBuffer.encodeENUMasInt(request.ordering, ClipOrdering.class);
		// a flag bit tells whether the id needs the top three bits
		if ((request.gcid.xid & -536870912) != 0)
		{
			encodeBuffer.writeLowOrderNBits(1, 1);
			encodeBuffer.encodeCARD32asInt(request.gcid.xid, client.requestCache.gcCache, 32);
		}
		else
		{
			encodeBuffer.writeLowOrderNBits(0, 1);
			encodeBuffer.encodeCARD32asInt(request.gcid.xid, client.requestCache.gcCache, 29);
		}
		encodeBuffer.encodeINT16asInt(request.xOrigin, client.requestCache.getShortCache("RawSetClipRectanglesRequest.xOrigin", 8), 16);
		encodeBuffer.encodeINT16asInt(request.yOrigin, client.requestCache.getShortCache("RawSetClipRectanglesRequest.yOrigin", 8), 16);
		// Decode takes the rectangle count from the length encoded first, not from the list
		// itself.
		encodeBuffer.encodeLISTofINT16(request.rects, (RawRECTANGLE)(null), client.requestCache, RawSetClipRectanglesRequest.names);
	}

	public SetClipRectanglesRequestEnvelope(RawSetClipRectanglesRequest request)
	{
		super(request);
	}

	public int getSize() {
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Dropping the four header bytes leaves exactly what writeBody puts: 8 bytes of id and
		// origins plus two per short.
		int reqLength = getSize(request) - 4;
		XByteBuffer b = buffer.need(reqLength);
		writeBody(request, b);
	}

	public void encode(ForwarderClientState client, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
		encode(request, client, requestCache, encodeBuffer);
	}

}
