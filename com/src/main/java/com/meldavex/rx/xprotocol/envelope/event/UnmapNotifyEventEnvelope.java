/*
 * Converts the UnmapNotify event between its 28-byte body on the X wire, a compact bit stream for
 * the compressor, and the RawUnmapNotifyEvent held by the envelope. The static methods do the
 * conversions, and the instance overrides and the shared factory pass them the envelope's event.
 * Both window IDs, the event window and the unmapped window, go through the same window cache in
 * the client's ForwarderClientState. Encode and decode must therefore handle them in the same
 * order for the cache to stay aligned.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawUnmapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class UnmapNotifyEventEnvelope extends XEventEnvelope<RawUnmapNotifyEvent> {

	/**
	 * Builds the envelope from known values without any buffer work. fromConfigure is kept as an
	 * int in the raw event.
	 */
	public static UnmapNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW event, RawWINDOW window, int fromConfigure) {
		RawUnmapNotifyEvent unmapNotifyEvent = new RawUnmapNotifyEvent(clientIndex, sendEvent, sequenceNumber, event, window, fromConfigure);
		return new UnmapNotifyEventEnvelope(unmapNotifyEvent, serverIndex);
	}
	
	/**
	 * Reads 28 bytes: event window (4), window (4), fromConfigure (1), pad (19). The buffer must
	 * already be positioned at the first window ID.
	 */
	public static UnmapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		int eventxid, windowxid;
		eventxid = buffer.getCARD32asInt();
		RawWINDOW event = new RawWINDOW(eventxid);
		windowxid = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(windowxid);
		// Read as an unsigned byte into an int, so the raw form keeps whatever byte value arrived.
		int fromConfigure = buffer.getCARD8asInt();
		buffer.skipPAD8(19);
                RawUnmapNotifyEvent unmapNotifyEvent = new RawUnmapNotifyEvent(clientIndex, sendEvent, sequenceNumber, event, window, fromConfigure);
		return new UnmapNotifyEventEnvelope(unmapNotifyEvent, serverIndex);
	}
	
	/**
	 * Writes the same 28-byte layout readBody reads, so a read followed by a write gives the same
	 * body length.
	 */
	public static void writeBody(RawUnmapNotifyEvent unmapNotifyEvent, XByteBuffer buffer) {
		buffer.putCARD32asInt(unmapNotifyEvent.event.xid);
		buffer.putCARD32asInt(unmapNotifyEvent.window.xid);
		buffer.putCARD8asInt(unmapNotifyEvent.fromConfigure);
		buffer.putPAD8(19);
	}
	
	/**
	 * Each window ID carries its own width flag, read just before that ID. Both IDs use
	 * windowCache, so swapping the two decodes would desynchronise the cache.
	 */
	public static UnmapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int eventxid, windowxid;
		int sizeSelectedBit = buffer.readLowOrderNBits(1);
		if (sizeSelectedBit == 1)
			eventxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			eventxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW event = new RawWINDOW(eventxid);
		sizeSelectedBit = buffer.readLowOrderNBits(1);
		if (sizeSelectedBit == 1)
			windowxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			windowxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW window = new RawWINDOW(windowxid);
		// In the compressed stream fromConfigure is an XBoolean enum value rather than a raw byte,
		// matching encodeENUMasInt in encode.
		int fromConfigure = buffer.decodeENUMasInt(XBoolean.class);
                RawUnmapNotifyEvent unmapNotifyEvent = new RawUnmapNotifyEvent(clientCache.index, sendEvent, sequenceNumber, event, window, fromConfigure);
		return new UnmapNotifyEventEnvelope(unmapNotifyEvent, serverIndex);
	}
	
	/**
	 * Same width rule as the other IDs: if any of the top three bits is set, for example
	 * 0x40000001, the flag is 1 and 32 bits follow. Otherwise, as with 0x00A00003, the flag is 0
	 * and 29 bits follow.
	 */
	public static void encode(RawUnmapNotifyEvent unmapNotifyEvent, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		if ((unmapNotifyEvent.event.xid & 0xE0000000) != 0) { 
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(unmapNotifyEvent.event.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(unmapNotifyEvent.event.xid, clientCache.responseCache.windowCache, 29);
		}
		// The second ID gets its own flag and is encoded after the first, the order decode
		// expects.
		if ((unmapNotifyEvent.window.xid & 0xE0000000) != 0) { 
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(unmapNotifyEvent.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(unmapNotifyEvent.window.xid, clientCache.responseCache.windowCache, 29);
		}
		// fromConfigure must be a value the XBoolean enum encoding accepts.
		buffer.encodeENUMasInt(unmapNotifyEvent.fromConfigure, XBoolean.class);
	}
	
	/**
	 * A stateless shared factory that reports a fixed 32-byte event with a sequence number and
	 * forwards to the static readBody and decode.
	 */
	public static final IEventFactory<RawUnmapNotifyEvent> factory = new IEventFactory<RawUnmapNotifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.UnmapNotify;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			return 32;
		}

		@Override
		public UnmapNotifyEventEnvelope create(int serverIndex, RawUnmapNotifyEvent newResponse) {
			return new UnmapNotifyEventEnvelope(newResponse, serverIndex);
		}

		// The detail byte is not used by UnmapNotify and is ignored.
		@Override
		public UnmapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer responseStream) {
		
			return UnmapNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequence, responseStream);
		}
		
		@Override
		public UnmapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequence, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return UnmapNotifyEventEnvelope.decode(serverIndex, sendEvent, sequence, clientCache, buffer);
		}	

			 };

	public UnmapNotifyEventEnvelope(RawUnmapNotifyEvent newResponse, int serverIndex) {
		super(newResponse, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * Size is constant, so getSize returns the same 32 as getFixedSize.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> stream) {
		// Requests the 28 body bytes that writeBody fills; the remaining 4 of the 32 are not
		// written here.
		XByteBuffer buffer = stream.need(28);
		writeBody(response, buffer);
	}
	
	/**
	 * The sequence-number queue entry plays no part in encoding this event.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}


}
