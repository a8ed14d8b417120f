/*
 * Converts the MIT-SHM completion event between three forms: the 28-byte body on the X wire
 * (readBody/writeBody), a compact bit stream for the compressor (decode/encode), and the
 * RawMIT_SHMCompletionEvent that the envelope holds. The static methods do the work, and the
 * instance overrides and the shared factory pass them the envelope's event. Encode and decode must
 * handle the same fields in the same order and width. The drawable ID is the only field that goes
 * through a cache, the drawable cache in the client's ForwarderClientState.
 */
package com.meldavex.rx.xprotocol.envelope.event.MIT_SHM;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.MIT_SHM.RawMIT_SHMCompletionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class MIT_SHMCompletionEventEnvelope extends XEventEnvelope<RawMIT_SHMCompletionEvent> {

	/**
	 * Builds the envelope from known field values without touching a buffer. serverIndex goes to
	 * the envelope and every other argument goes into the raw event.
	 */
	public static MIT_SHMCompletionEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, RawDRAWABLE drawable, short minorEvent, byte majorEvent, int shmseg, int offset) {
		RawMIT_SHMCompletionEvent newResponse = new RawMIT_SHMCompletionEvent(clientIndex, sendEvent, sequenceNumber, drawable, minorEvent, majorEvent, shmseg, offset);
		return new MIT_SHMCompletionEventEnvelope(newResponse, serverIndex);
	}
	
	/**
	 * Reads exactly 28 bytes: drawable (4), minor (2), major (1), pad (1), shmseg (4), offset (4),
	 * pad (12). The buffer must already be positioned at the drawable field, because the
	 * send-event flag and sequence number arrive as parameters.
	 */
	public static MIT_SHMCompletionEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		int drawablexid;
		drawablexid = buffer.getCARD32asInt();
		RawDRAWABLE drawable = new RawDRAWABLE(drawablexid);
		short minorEvent = buffer.getCARD16asShort();
		byte majorEvent = buffer.getCARD8asByte();
		buffer.skipPAD8(1);
		int shmseg = buffer.getCARD32asInt();
		int offset = buffer.getCARD32asInt();
		// Skipping the trailing padding leaves the buffer after this body, so the next read starts
		// in the right place.
		buffer.skipPAD8(12);
                RawMIT_SHMCompletionEvent newResponse = new RawMIT_SHMCompletionEvent(clientIndex, sendEvent, sequenceNumber, drawable, minorEvent, majorEvent, shmseg, offset);
		return new MIT_SHMCompletionEventEnvelope(newResponse, serverIndex);
	}
	
	/**
	 * Writes the same 28-byte layout that readBody reads, padding included, so the two stay in
	 * step.
	 */
	public static void writeBody(RawMIT_SHMCompletionEvent newResponse, XByteBuffer buffer) {
		buffer.putCARD32asInt(newResponse.drawable.xid);
		buffer.putCARD16asShort(newResponse.minorEvent);
		buffer.putCARD8asByte(newResponse.majorEvent);
		buffer.putPAD8(1);
		buffer.putCARD32asInt(newResponse.shmseg);
		buffer.putCARD32asInt(newResponse.offset);
		buffer.putPAD8(12);
	}

	/**
	 * The one-bit flag comes before the drawable and tells whether the ID was sent with 32 or 29
	 * bits. The other fields use no cache, and padding is not part of the compressed form.
	 */
	public static MIT_SHMCompletionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int drawablexid;
		int sizeSelectedBit = buffer.readLowOrderNBits(1);
		if (sizeSelectedBit == 1)
			drawablexid = buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32);
		else
			drawablexid = buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);
		RawDRAWABLE drawable = new RawDRAWABLE(drawablexid);
		short minorEvent = buffer.decodeCARD16asShort();		
		byte majorEvent = buffer.decodeCARD8asByte();
		int shmseg = buffer.decodeCARD32asInt();
		int offset = buffer.decodeCARD32asInt();
		// The client index comes from the cache owner here, whereas readBody takes it as a
		// parameter.
		RawMIT_SHMCompletionEvent newResponse = new RawMIT_SHMCompletionEvent(clientCache.index, sendEvent, sequenceNumber, drawable, minorEvent, majorEvent, shmseg, offset);
		return new MIT_SHMCompletionEventEnvelope(newResponse, serverIndex);
	}

	public static void encode(RawMIT_SHMCompletionEvent newResponse, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// The mask 0xE0000000 tests the top three bits. For example, 0x00400001 fits in 29 bits
		// and gets flag 0, while 0x20000000 has bit 29 set and needs all 32 bits with flag 1. The
		// flag must be written before the ID because decode reads it first.
		if ((newResponse.drawable.xid & 0xE0000000) != 0) { 
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(newResponse.drawable.xid, clientCache.responseCache.drawableCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(newResponse.drawable.xid, clientCache.responseCache.drawableCache, 29);
		}
		// Must follow the order decode reads: minor, major, shmseg, offset.
		buffer.encodeCARD16asShort(newResponse.minorEvent);
		buffer.encodeCARD8asByte(newResponse.majorEvent);
		buffer.encodeCARD32asInt(newResponse.shmseg);
		buffer.encodeCARD32asInt(newResponse.offset);
	}

	/**
	 * A stateless factory shared by all instances. It reports a fixed 32-byte event that carries a
	 * sequence number, and forwards readBody and decode to the static methods.
	 */
	public static final IEventFactory<RawMIT_SHMCompletionEvent> factory = new IEventFactory<RawMIT_SHMCompletionEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.MIT_SHMCompletion;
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
		public MIT_SHMCompletionEventEnvelope create(int serverIndex, RawMIT_SHMCompletionEvent newResponse) {
			return new MIT_SHMCompletionEventEnvelope(newResponse, serverIndex);
		}

		// The detail byte is not used by this event and is dropped.
		@Override
		public MIT_SHMCompletionEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer responseStream) {
		
			return MIT_SHMCompletionEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequence, responseStream);
		}
		
		@Override
		public MIT_SHMCompletionEventEnvelope decode(int serverIndex, boolean sendEvent, long sequence, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return MIT_SHMCompletionEventEnvelope.decode(serverIndex, sendEvent, sequence, clientCache, buffer);
		}

	};

	public MIT_SHMCompletionEventEnvelope(RawMIT_SHMCompletionEvent newResponse, int serverIndex) {
		super(newResponse, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * The event never has a variable part, so the size always equals the fixed 32.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> stream) {
		// Requests the 28 body bytes laid out in readBody; the other 4 of the 32 are not written
		// here.
		XByteBuffer buffer = stream.need(28);
		writeBody(response, buffer);
	}


	/**
	 * This event does not need the sequence-number queue entry, so it is ignored.
	 */
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}


}
