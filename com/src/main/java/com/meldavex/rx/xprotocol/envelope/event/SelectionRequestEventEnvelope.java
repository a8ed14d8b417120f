/*
 * Converts the selection-request event, which carries a timestamp, owner and requestor windows and
 * three atoms, between its object form and two wire forms. readBody and writeBody handle the plain
 * 32-byte layout. encode and decode handle a compressed form driven by caches in
 * ForwarderClientState. The static factory gives dispatching code the event code, the fixed size
 * and the create, read and decode entry points, and the instance methods pass the wrapped event to
 * the static ones. Both window ids pass through the same window cache, so the owner-then-requestor
 * order must be the same in encode and decode, as must every cache key and width.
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
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class SelectionRequestEventEnvelope extends XEventEnvelope<RawSelectionRequestEvent> {

	/**
	 * Wraps values the caller has already parsed; nothing is read from or written to a buffer.
	 */
	public static SelectionRequestEventEnvelope create(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, RawTIMESTAMP time,  RawWINDOW owner,  RawWINDOW requestor,  RawATOM selection,  RawATOM target,  RawATOM property) {
		RawSelectionRequestEvent event = new RawSelectionRequestEvent(clientIndex, sendEvent, sequenceNumber, time, owner, requestor, selection, target, property);
		return new SelectionRequestEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Reads the 28 body bytes after the header: six 32-bit fields (24 bytes) and then 4 padding
	 * bytes, leaving the buffer just past the event.
	 */
	public static SelectionRequestEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		/* CARD32 */
		int timeValue = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

		/* CARD32 */
		int owner_value = buffer.getCARD32asInt();
		RawWINDOW owner = new RawWINDOW(owner_value);

		/* CARD32 */
		int requestor_value = buffer.getCARD32asInt();
		RawWINDOW requestor = new RawWINDOW(requestor_value);

		/* CARD32 */
		int selectionValue = buffer.getCARD32asInt();
		RawATOM selection = new RawATOM(selectionValue);

		/* CARD32 */
		int targetValue = buffer.getCARD32asInt();
		RawATOM target = new RawATOM(targetValue);

		/* CARD32 */
		int propertyValue = buffer.getCARD32asInt();
		RawATOM property = new RawATOM(propertyValue);

		/* PAD8 */
		buffer.skipPAD8(4);

		RawSelectionRequestEvent event = new RawSelectionRequestEvent(clientIndex, sendEvent, sequenceNumber, time, owner, requestor, selection, target, property);
		return new SelectionRequestEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Writes the fields in the order readBody reads them; the buffer must have room for 28 bytes.
	 */
	public static void writeBody(RawSelectionRequestEvent event, XByteBuffer buffer) {
		/* CARD32 */
		buffer.putCARD32asInt(event.time.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.owner.xid);

		/* CARD32 */
		buffer.putCARD32asInt(event.requestor.xid);

		/* CARD32 */
		buffer.putCARD32asInt(event.selection.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.target.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.property.value);

		/* PAD8 */
		buffer.putPAD8(4);
	}

	/**
	 * The event has no variable part, so its size is always 32 and getSize returns the same value.
	 */
	public static final IEventFactory<RawSelectionRequestEvent> factory = new IEventFactory<RawSelectionRequestEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.SelectionRequest;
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
		public SelectionRequestEventEnvelope create(int serverIndex, RawSelectionRequestEvent event) {
			return new SelectionRequestEventEnvelope(event, serverIndex);
		}

		@Override
		public SelectionRequestEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return SelectionRequestEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, buffer);
		}
		@Override
		public SelectionRequestEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return SelectionRequestEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}


	};	
	
	
	public SelectionRequestEventEnvelope(RawSelectionRequestEvent message, int serverIndex) {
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
		// 28 is 24 field bytes plus 4 padding bytes; against the fixed size of 32, this leaves the
		// 4 header bytes, which this method does not write.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}
	
	/**
	 * Mirrors encode field by field; no padding is present in the compressed form.
	 */
	public static SelectionRequestEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {

		/* TIMESTAMP + 32 */
		int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

		/* +WINDOW */
		int owner_value;
		// The first flag bit belongs to the owner id: 1 means it was sent in 32 bits, 0 in 29
		// bits.
		int bits = buffer.readLowOrderNBits(1);
		if (bits == 1)
			owner_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			owner_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);

		RawWINDOW owner = new RawWINDOW(owner_value);

		/* +WINDOW */
		int requestor_value;
		// The same variable is reused for the requestor's own flag bit, which is read only after
		// the owner value has been fully decoded.
		bits = buffer.readLowOrderNBits(1);
		if (bits == 1)
			requestor_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			requestor_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);

		RawWINDOW requestor = new RawWINDOW(requestor_value);

		/* cached 32-bit ATOM */
		int selectionValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionRequestEvent.selection.value", 0, 7), 32, 7);
		RawATOM selection = new RawATOM(selectionValue);

		/* cached 32-bit ATOM */
		int targetValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionRequestEvent.target.value", 0, 7), 32, 7);
		RawATOM target = new RawATOM(targetValue);

		/* cached 32-bit ATOM */
		int propertyValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionRequestEvent.property.value", 0, 7), 32, 7);
		RawATOM property = new RawATOM(propertyValue);

		// The client index is taken from clientCache, not passed in as it is for readBody.
		RawSelectionRequestEvent event = new RawSelectionRequestEvent(clientCache.index, sendEvent, sequenceNumber, time, owner, requestor, selection, target, property);
		return new SelectionRequestEventEnvelope(event, serverIndex);
	}
	public static void encode(RawSelectionRequestEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {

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

		/* +WINDOW */
		if((event.requestor.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.requestor.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(event.requestor.xid, clientCache.responseCache.windowCache, 29);
		}

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.selection.value, clientCache.responseCache.getIntCache("RawSelectionRequestEvent.selection.value", 0, 7), 32, 7);

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.target.value, clientCache.responseCache.getIntCache("RawSelectionRequestEvent.target.value", 0, 7), 32, 7);

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.property.value, clientCache.responseCache.getIntCache("RawSelectionRequestEvent.property.value", 0, 7), 32, 7);
	}
	

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Compresses the event held in response with the per-client caches.
		encode(response, clientCache, buffer);
	}

}
