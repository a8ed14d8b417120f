/*
 * Converts the selection-clear event between its object form and two wire forms. The plain 32-byte
 * layout is read by readBody and written by writeBody. A compressed form is produced by encode and
 * read back by decode, using caches held in the per-client ForwarderClientState. The static
 * factory lets a caller that knows only the event code build, size, read or decode this envelope,
 * and the instance methods pass the wrapped event to the static ones. Encode and decode must visit
 * the fields in the same order, with the same caches and widths, or the two sides fall out of
 * step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionClearEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class SelectionClearEventEnvelope extends XEventEnvelope<RawSelectionClearEvent> {

	/**
	 * Builds the event from values the caller has already parsed and wraps it; no buffer is read
	 * or written.
	 */
	public static SelectionClearEventEnvelope create(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, RawTIMESTAMP time,  RawWINDOW owner,  RawATOM selection) {
		RawSelectionClearEvent event = new RawSelectionClearEvent(clientIndex, sendEvent, sequenceNumber, time, owner, selection);
		return new SelectionClearEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Reads the 28-byte body that follows the event header: three 32-bit fields (12 bytes) and
	 * then 16 padding bytes, so the buffer ends positioned just past the whole event.
	 */
	public static SelectionClearEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		/* CARD32 */
		int timeValue = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

		/* CARD32 */
		int owner_value = buffer.getCARD32asInt();
		RawWINDOW owner = new RawWINDOW(owner_value);

		/* CARD32 */
		int selectionValue = buffer.getCARD32asInt();
		RawATOM selection = new RawATOM(selectionValue);

		/* PAD16 */
		buffer.skipPAD8(16);

		RawSelectionClearEvent event = new RawSelectionClearEvent(clientIndex, sendEvent, sequenceNumber, time, owner, selection);
		return new SelectionClearEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Writes the fields in the same order readBody reads them, so a round trip gives back equal
	 * values; the buffer must have room for 28 bytes.
	 */
	public static void writeBody(RawSelectionClearEvent event, XByteBuffer buffer) {
		/* CARD32 */
		buffer.putCARD32asInt(event.time.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.owner.xid);

		/* CARD32 */
		buffer.putCARD32asInt(event.selection.value);

		/* PAD16 */
		buffer.putPAD8(16);
	}

	/**
	 * The event has no variable part, so the size is always the fixed 32 and getSize returns the
	 * same figure.
	 */
	public static final IEventFactory<RawSelectionClearEvent> factory = new IEventFactory<RawSelectionClearEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.SelectionClear;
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
		public SelectionClearEventEnvelope create(int serverIndex, RawSelectionClearEvent event) {
			return new SelectionClearEventEnvelope(event, serverIndex);
		}

		@Override
		public SelectionClearEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return SelectionClearEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, buffer);
		}
		@Override
		public SelectionClearEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return SelectionClearEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}


	};	
	
	
	public SelectionClearEventEnvelope(RawSelectionClearEvent message, int serverIndex) {
		super(message, serverIndex);
	}
	
	@Override
	public int getFixedSize() {
		return factory.getFixedSize();
	}
	
	@Override
	public int getSize() {
		return getFixedSize();
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 28 is 12 bytes of fields plus 16 of padding; against the fixed size of 32, this leaves
		// the 4 header bytes, which this method does not write.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}
	
	/**
	 * Mirrors encode field by field; padding is not carried in the compressed form, so none is
	 * read here.
	 */
	public static SelectionClearEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {

		/* TIMESTAMP + 32 */
		int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

		/* +WINDOW */
		int owner_value;
		// A single flag bit tells how wide the owner id was encoded: 1 means the full 32 bits, 0
		// means 29 bits.
		int bits = buffer.readLowOrderNBits(1);
		if (bits == 1)
			owner_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			owner_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);

		RawWINDOW owner = new RawWINDOW(owner_value);

		/* cached 32-bit ATOM */
		int selectionValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionClearEvent.selection.value", 0, 7), 32, 7);
		RawATOM selection = new RawATOM(selectionValue);

		// The client index is taken from clientCache, not passed in as it is for readBody.
		RawSelectionClearEvent event = new RawSelectionClearEvent(clientCache.index, sendEvent, sequenceNumber, time, owner, selection);
		return new SelectionClearEventEnvelope(event, serverIndex);
	}
	public static void encode(RawSelectionClearEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {

		/* TIMESTAMP + 32 */
		buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);

		/* +WINDOW */
		if((event.owner.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.owner.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(event.owner.xid, clientCache.responseCache.windowCache, 29);
		}

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.selection.value, clientCache.responseCache.getIntCache("RawSelectionClearEvent.selection.value", 0, 7), 32, 7);
	}
	

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Compresses the event held in response using only the per-client caches.
		encode(response, clientCache, buffer);
	}

}
