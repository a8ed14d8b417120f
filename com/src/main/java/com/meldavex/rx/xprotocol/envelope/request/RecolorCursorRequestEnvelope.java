/*
 * Converts a cursor-recolor request between three forms: the raw X wire body, a bit-packed form
 * built with per-client caches, and a value snapshot used as a field set. readBody and writeBody
 * handle the 16-byte body, and decode and encode handle the packed stream. Each pair must read
 * fields in the same order its partner writes them. The static factory lets generic request
 * handling build, parse, decode and translate this request without knowing its type.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.RawRecolorCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RecolorCursorRequestEnvelope extends XRequestEnvelope<RawRecolorCursorRequest> {
	/**
	 * Wraps the given values as they are, with no range checks; the colour ints are written later
	 * as 16-bit values.
	 */
	public static RecolorCursorRequestEnvelope create(int client, long sequenceNumber, RawCURSOR cid, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue) {
		final RawRecolorCursorRequest request = new RawRecolorCursorRequest(client, sequenceNumber, cid, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
		return new RecolorCursorRequestEnvelope(request);
	}

	/**
	 * Reads the 16-byte body: a 32-bit cursor id, then six 16-bit colour values, foreground red,
	 * green and blue followed by background red, green and blue. This order must stay identical to
	 * writeBody's.
	 */
	public static RecolorCursorRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int cidInt = buffer.getCARD32asInt();
		final RawCURSOR cidObj = new RawCURSOR(cidInt);
		final int fgRedVal = buffer.getCARD16();
		final int fgGreenVal = buffer.getCARD16();
		final int fgBlueVal = buffer.getCARD16();
		final int bgRedVal = buffer.getCARD16();
		final int bgGreenVal = buffer.getCARD16();
		final int bgBlueVal = buffer.getCARD16();

		final RawRecolorCursorRequest request = new RawRecolorCursorRequest(client, sequenceNumber, cidObj, fgRedVal, fgGreenVal, fgBlueVal, bgRedVal, bgGreenVal, bgBlueVal);
		return new RecolorCursorRequestEnvelope(request);
	}

	/**
	 * Mirror of readBody: 4 bytes of cursor id plus 6 × 2 bytes of colour, 16 bytes in all, which
	 * matches the need(16) in the instance writeBody.
	 */
	public static void writeBody(RawRecolorCursorRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.cid.xid);
		buffer.putCARD16(request.fgRed);
		buffer.putCARD16(request.fgGreen);
		buffer.putCARD16(request.fgBlue);
		buffer.putCARD16(request.bgRed);
		buffer.putCARD16(request.bgGreen);
		buffer.putCARD16(request.bgBlue);
	}

	/**
	 * Consumes bits in exactly the order encode produced them: a 1-bit width flag, the cursor id
	 * through the cursor cache, then the six colours. Any reordering here or in encode
	 * desynchronises every field that follows.
	 */
	public static RecolorCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
        final int cidInt = packet.readLowOrderNBits(1) == 1 ? packet.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32) : packet.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		final RawCURSOR cidObj = new RawCURSOR(cidInt);
		// Each colour component has its own short cache, looked up by a name string. encode uses
		// the same strings, so both ends resolve the same cache for each field.
		final int fgRedVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgRed", 8), 16); 
		final int fgGreenVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgGreen", 8), 16); 
		final int fgBlueVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgBlue", 8), 16); 
		final int bgRedVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgRed", 8), 16); 
		final int bgGreenVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgGreen", 8), 16); 
		final int bgBlueVal = packet.decodeCARD16(clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgBlue", 8), 16); 

		// The client number comes from clientCache.index rather than from the packed stream, so
		// the decoded request belongs to whichever client state is passed in.
		final RawRecolorCursorRequest record = new RawRecolorCursorRequest(clientCache.index, sequenceNumber, cidObj, fgRedVal, fgGreenVal, fgBlueVal, bgRedVal, bgGreenVal, bgBlueVal);
		return new RecolorCursorRequestEnvelope(record);
	}

	public static void encode(RawRecolorCursorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer packet) {
        // The flag records whether any of the top three id bits are set. For example, xid
        // 0x01A00003 gives (xid & 0xE0000000) == 0, so the flag is 0 and 29 bits are written. xid
        // 0x20000000 has bit 29 set, so the flag is 1 and the full 32 bits are written.
        if ((request. cid.xid & 0xE0000000L) != 0)  { packet.writeLowOrderNBits(1, 1); packet.encodeCARD32asInt(request. cid .xid, clientCache.requestCache.cursorCache, 32);} 
        else {packet.writeLowOrderNBits(0,1); packet.encodeCARD32asInt(request. cid .xid, clientCache.requestCache.cursorCache, 29);}
        packet.encodeCARD16(request. fgRed, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgRed", 8), 16);
        packet.encodeCARD16(request. fgGreen, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgGreen", 8), 16);
        packet.encodeCARD16(request. fgBlue, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.fgBlue", 8), 16);
        packet.encodeCARD16(request. bgRed, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgRed", 8), 16);
        packet.encodeCARD16(request. bgGreen, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgGreen", 8), 16);
        packet.encodeCARD16(request. bgBlue, clientCache.requestCache.getShortCache("RawRecolorCursorRequest.bgBlue", 8), 16);
	}
	
	/**
	 * Registry hooks tying the RECOLOR_CURSOR opcode to this class. There is no minor opcode, a
	 * sequence number is counted, and the request is not treated as synchronous.
	 */
	public static final IRequestFactory<RawRecolorCursorRequest> factory = new IRequestFactory<RawRecolorCursorRequest>() {
		public OpCode getMajorOpCode() { return OpCode.RECOLOR_CURSOR; }
		public Enum getMinorOpCode() { return null; }
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }
		public RecolorCursorRequestEnvelope create(RawRecolorCursorRequest request) { return new RecolorCursorRequestEnvelope(request); }
		// The body has a fixed length, so the detail byte and the body length are passed in but
		// not consulted.
		public RecolorCursorRequestEnvelope readBody(int client, long sequenceNumber, byte detailField, int bodyLengthInBytes, XByteBuffer buffer) throws ErrorException { return RecolorCursorRequestEnvelope.readBody(client, sequenceNumber, buffer); }
		public RecolorCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) { return RecolorCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder); }
    	
		// Only the cursor id goes through the translator. The client index and sequence number are
		// replaced with the translator's current ones, and the six colour values are copied
		// unchanged.
		public RawRecolorCursorRequest translate(RawRecolorCursorRequest request, ITranslator translator) {
			final int cidTranslated = translator.translateXID(request.cid.xid);
			final RawCURSOR cidObj = new RawCURSOR(cidTranslated);			
			return new RawRecolorCursorRequest(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					cidObj, request.fgRed, request.fgGreen, request.fgBlue, request.bgRed, request.bgGreen, request.bgBlue);
		}
    };
	
	public RecolorCursorRequestEnvelope(RawRecolorCursorRequest request) { super(request); }
	/**
	 * 4-byte request header plus the 16-byte body.
	 */
	public int getSize() { return 4+16; }
	public void writeBody(OutputBuffer<XByteBuffer> destination) {
		final XByteBuffer buffer = destination.need(16);
		writeBody(request, buffer);
	}
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
		encode(request, clientCache, requestCache, encoder);
	}

	/**
	 * Returns a single field set that captures every field of this request.
	 */
	public RequestFieldSet[] getFieldSets() {
		return new RequestFieldSet[] { new FieldSet1(this) };
	}

	/**
	 * Snapshot of every field of the request. Because its encode writes nothing and its decode
	 * rebuilds the request purely from the snapshot, two requests share a field set only when
	 * equals holds for all seven fields.
	 */
	public static final class FieldSet1 implements RequestFieldSet<RawRecolorCursorRequest> {
		public FieldSet1(XRequestEnvelope<RawRecolorCursorRequest> creator) {
			final RawRecolorCursorRequest x = creator.getRequest();
			cid = x.cid;
			fgRed = x.fgRed;
			fgGreen = x.fgGreen;
			fgBlue = x.fgBlue;
			bgRed = x.bgRed;
			bgGreen = x.bgGreen;
			bgBlue = x.bgBlue;
		}
		public OpCode getMajorOpCode() { return OpCode.RECOLOR_CURSOR; }
		public Enum getMinorOpCode() { return null; }
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }
		public void encode(XRequestEnvelope<RawRecolorCursorRequest> requestEnvelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
			/*no data*/}
		/**
		 * Reads no bits from the buffer. Client index and sequence number come from the arguments,
		 * and all other values come from the snapshot.
		 */
		public XRequestEnvelope<RawRecolorCursorRequest> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
			final RawRecolorCursorRequest request = new RawRecolorCursorRequest(clientCache.index, sequenceNumber, cid, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue);
			return new RecolorCursorRequestEnvelope(request);
		}
		
		/**
		 * Starts from the opcode ordinal and folds in the cursor and each colour with the usual 31
		 * multiplier, covering the same fields equals compares.
		 */
		@Override public int hashCode() {
			int result = getMajorOpCode().ordinal();
			result = 31 * result + cid.hashCode();
			result = 31 * result + fgRed;
			result = 31 * result + fgGreen;
			result = 31 * result + fgBlue;
			result = 31 * result + bgRed;
			result = 31 * result + bgGreen;
			result = 31 * result + bgBlue;
			return result;
		}
		/**
		 * Exact class match is required, so a subclass or another field set type never compares
		 * equal. cid uses equals because it is an object, and the colours are compared as ints.
		 */
		@Override public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;

			FieldSet1 that = (FieldSet1) obj;
			if (!cid.equals(that.cid)) return false;
			if (fgRed != that.fgRed) return false;
			if (fgGreen != that.fgGreen) return false;
			if (fgBlue != that.fgBlue) return false;
			if (bgRed != that.bgRed) return false;
			if (bgGreen != that.bgGreen) return false;
			if (bgBlue != that.bgBlue) return false;

			return true;
		}
		@Override public String toString() { return "RecolorCursorRequestEnvelope.FieldSet1[cid, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue]"; }
		
		private final RawCURSOR cid;
		private final int fgRed;
		private final int fgGreen;
		private final int fgBlue; 
		private final int bgRed;
		private final int bgGreen; 
		private final int bgBlue; 		
	}
}
