/*
 * Converts a window-reparent request, holding a window id, a new parent id and a signed x/y
 * position, between the raw 12-byte wire body, a cache-assisted bit-packed form, and a translated
 * copy for playback. readBody and writeBody pair up on the byte layout, and decode and encode pair
 * up on the packed bit order, so each side must keep the same field sequence. The static factory
 * exposes these operations to generic request handling under the REPARENT_WINDOW opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawReparentWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ReparentWindowRequestEnvelope extends XRequestEnvelope<RawReparentWindowRequest> {

	public static ReparentWindowRequestEnvelope create(int client, long sequenceNumber, RawWINDOW wid, RawWINDOW pwid, int x, int y) {
		final RawReparentWindowRequest request = new RawReparentWindowRequest(client, sequenceNumber, wid, pwid, x, y);
		return new ReparentWindowRequestEnvelope(request);
	}

	/**
	 * Layout is the window id, the parent id, then x and y as signed 16-bit values, 12 bytes in
	 * all. writeBody must keep this order.
	 */
	public static ReparentWindowRequestEnvelope readBody(int client, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int widInt = buffer.getCARD32asInt();
		final RawWINDOW widObj = new RawWINDOW(widInt);
		final int pwidInt = buffer.getCARD32asInt();
		final RawWINDOW pwidObj = new RawWINDOW(pwidInt);
		final int xVal = buffer.getINT16asInt();
		final int yVal = buffer.getINT16asInt();

		final RawReparentWindowRequest request = new RawReparentWindowRequest(client, sequenceNumber, widObj, pwidObj, xVal, yVal);
		return new ReparentWindowRequestEnvelope(request);
	}

	public static void writeBody(RawReparentWindowRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.wid.xid);
		buffer.putCARD32asInt(request.pwid.xid);
		// x and y are written as signed 16-bit values, so a position such as -5 survives the round
		// trip through getINT16asInt.
		buffer.putINT16asInt(request.x);
		buffer.putINT16asInt(request.y);
	}

	/**
	 * Reads in the same order encode writes: width flag and wid, width flag and pwid, then x and
	 * y.
	 */
	public static ReparentWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
        // Both window ids go through the one windowCache, so wid must be handled before pwid on
        // both ends.
        final int widInt = packet.readLowOrderNBits(1) == 1 ? packet.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : packet.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		final RawWINDOW widObj = new RawWINDOW(widInt);
        final int pwidInt = packet.readLowOrderNBits(1) == 1 ? packet.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : packet.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		final RawWINDOW pwidObj = new RawWINDOW(pwidInt);
		// x and y are decoded as signed values, each through its own named short cache; the same
		// names appear in encode.
		final int xVal = packet.decodeINT16asInt(clientCache.requestCache.getShortCache("RawReparentWindowRequest.x", 8), 16); 
		final int yVal = packet.decodeINT16asInt(clientCache.requestCache.getShortCache("RawReparentWindowRequest.y", 8), 16); 

		final RawReparentWindowRequest record = new RawReparentWindowRequest(clientCache.index, sequenceNumber, widObj, pwidObj, xVal, yVal);
		return new ReparentWindowRequestEnvelope(record);
	}

	public static void encode(RawReparentWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer packet) {
        // Each id gets its own 1-bit flag. An id such as 0x00400001 has no bit in 0xE0000000, so
        // it is sent with flag 0 in 29 bits, while 0x40000000 needs flag 1 and 32 bits.
        if ((request. wid.xid & 0xE0000000L) != 0)  { packet.writeLowOrderNBits(1, 1); packet.encodeCARD32asInt(request. wid .xid, clientCache.requestCache.windowCache, 32);} 
        else {packet.writeLowOrderNBits(0,1); packet.encodeCARD32asInt(request. wid .xid, clientCache.requestCache.windowCache, 29);}
        if ((request. pwid.xid & 0xE0000000L) != 0)  { packet.writeLowOrderNBits(1, 1); packet.encodeCARD32asInt(request. pwid .xid, clientCache.requestCache.windowCache, 32);} 
        else {packet.writeLowOrderNBits(0,1); packet.encodeCARD32asInt(request. pwid .xid, clientCache.requestCache.windowCache, 29);}
        packet.encodeINT16asInt(request. x, clientCache.requestCache.getShortCache("RawReparentWindowRequest.x", 8), 16);
        packet.encodeINT16asInt(request. y, clientCache.requestCache.getShortCache("RawReparentWindowRequest.y", 8), 16);
	}
	
	public static final IRequestFactory<RawReparentWindowRequest> factory = new IRequestFactory<RawReparentWindowRequest>() {
		public OpCode getMajorOpCode() { return OpCode.REPARENT_WINDOW; }
		public Enum getMinorOpCode() { return null; }
		public boolean hasSequenceNumber() { return true; }
		public boolean isSynchronous() { return false; }
		public ReparentWindowRequestEnvelope create(RawReparentWindowRequest request) { return new ReparentWindowRequestEnvelope(request); }
		// The body has a fixed size, so the detail byte and length arguments are not used.
		public ReparentWindowRequestEnvelope readBody(int client, long sequenceNumber, byte detailField, int bodyLengthInBytes, XByteBuffer buffer) throws ErrorException { return ReparentWindowRequestEnvelope.readBody(client, sequenceNumber, buffer); }
		public ReparentWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decoder) { return ReparentWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder); }
    	
		// Both window ids are translated, since either may name a recorded window. The position is
		// copied as is, and the client index and sequence number come from the translator.
		public RawReparentWindowRequest translate(RawReparentWindowRequest request, ITranslator translator) {
			final int widTranslated = translator.translateXID(request.wid.xid);
			final RawWINDOW widObj = new RawWINDOW(widTranslated);			
			final int pwidTranslated = translator.translateXID(request.pwid.xid);
			final RawWINDOW pwidObj = new RawWINDOW(pwidTranslated);
			return new RawReparentWindowRequest(
					translator.getClientIndex(),
					translator.getSequenceNumber(),
					widObj, 
					pwidObj, 
					request.x, request.y);
		}
    };
	
	public ReparentWindowRequestEnvelope(RawReparentWindowRequest request) { super(request); }
	/**
	 * 4-byte header plus the 12-byte body that writeBody reserves.
	 */
	public int getSize() { return 4+12; }
	public void writeBody(OutputBuffer<XByteBuffer> destination) {
		final XByteBuffer buffer = destination.need(12);
		writeBody(request, buffer);
	}
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
		encode(request, clientCache, requestCache, encoder);
	}
}
