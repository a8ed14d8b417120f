/*
 * Converts the VisibilityNotify event between its 28-byte body on the X wire, a compact bit stream
 * for the compressor, and the RawVisibilityNotifyEvent the envelope holds. The static
 * readBody/writeBody and decode/encode pairs do the conversions, and the instance methods and the
 * shared factory pass them the envelope's event. Only the window ID passes through a cache, the
 * window cache in the client's ForwarderClientState. Encode and decode must handle the fields in
 * the same order.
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
import com.meldavex.rx.xserver.clientconnector.event.RawVisibilityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class VisibilityNotifyEventEnvelope extends XEventEnvelope<RawVisibilityNotifyEvent> {

	/**
	 * Wraps given field values in a new envelope. No buffer is involved, and state is stored as an
	 * int.
	 */
	public static VisibilityNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, RawWINDOW window, int state) {
		RawVisibilityNotifyEvent visibilityNotifyEvent = new RawVisibilityNotifyEvent(clientIndex, sendEvent, sequenceNumber, window, state);
		return new VisibilityNotifyEventEnvelope(visibilityNotifyEvent, serverIndex);
	}
	
	/**
	 * Reads 28 bytes: window (4), state (1), pad (23). The buffer must already be positioned at
	 * the window field.
	 */
	public static VisibilityNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		int windowxid;
		windowxid = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(windowxid);
		// The state is read as an unsigned byte into an int.
		int state = buffer.getCARD8asInt();
		buffer.skipPAD8(23);
                RawVisibilityNotifyEvent visibilityNotifyEvent = new RawVisibilityNotifyEvent(clientIndex, sendEvent, sequenceNumber, window, state);

		return new VisibilityNotifyEventEnvelope(visibilityNotifyEvent, serverIndex);
	}
	
	/**
	 * Writes the same 28-byte layout readBody reads, so the body length is preserved.
	 */
	public static void writeBody(RawVisibilityNotifyEvent visibilityNotifyEvent, XByteBuffer buffer) {
		buffer.putCARD32asInt(visibilityNotifyEvent.window.xid);
		buffer.putCARD8asInt(visibilityNotifyEvent.state);
		buffer.putPAD8(23);
	}
	
	/**
	 * A one-bit flag read first decides whether the window ID follows as 32 or 29 bits. The state
	 * follows as a plain byte, with no cache and no padding.
	 */
	public static VisibilityNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int windowxid;
		int sizeSelectedBit = buffer.readLowOrderNBits(1);
		if (sizeSelectedBit == 1)
			windowxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			windowxid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW window = new RawWINDOW(windowxid);
		int state = buffer.decodeCARD8asInt();
                // The client index comes from the cache owner rather than from a parameter as in
                // readBody.
                RawVisibilityNotifyEvent visibilityNotifyEvent = new RawVisibilityNotifyEvent(clientCache.index, sendEvent, sequenceNumber, window, state);
		return new VisibilityNotifyEventEnvelope(visibilityNotifyEvent, serverIndex);
	}
	
	/**
	 * The mask 0xE0000000 checks the top three bits. 0x00200005 fits in 29 bits and gets flag 0,
	 * while 0x80000005 has bit 31 set and needs flag 1 with all 32 bits.
	 */
	public static void encode(RawVisibilityNotifyEvent visibilityNotifyEvent, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		if ((visibilityNotifyEvent.window.xid & 0xE0000000) != 0) { 
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(visibilityNotifyEvent.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(visibilityNotifyEvent.window.xid, clientCache.responseCache.windowCache, 29);
		}
		// Must come after the window ID, the order decode reads.
		buffer.encodeCARD8asInt(visibilityNotifyEvent.state);
	}

	
	/**
	 * A stateless shared factory that reports a fixed 32-byte event carrying a sequence number and
	 * forwards to the static readBody and decode.
	 */
	public static final IEventFactory<RawVisibilityNotifyEvent> factory = new IEventFactory<RawVisibilityNotifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.VisibilityNotify;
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
		public VisibilityNotifyEventEnvelope create(int serverIndex, RawVisibilityNotifyEvent newResponse) {
			return new VisibilityNotifyEventEnvelope(newResponse, serverIndex);
		}

		// The detail byte carries nothing for this event and is dropped.
		@Override
		public VisibilityNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer responseStream) {
		
			return VisibilityNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequence, responseStream);
		}
		
		@Override
		public VisibilityNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequence, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return VisibilityNotifyEventEnvelope.decode(serverIndex, sendEvent, sequence, clientCache, buffer);
		}	

		};

	public VisibilityNotifyEventEnvelope(RawVisibilityNotifyEvent newResponse, int serverIndex) {
		super(newResponse, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * The event has no variable part, so getSize equals the fixed 32.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> stream) {
		// Requests the 28 body bytes that writeBody fills; the other 4 of the 32 are not written
		// here.
		XByteBuffer buffer = stream.need(28);
		writeBody(response, buffer);
	}

	/**
	 * The sequence-number queue entry is not needed to encode this event.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
