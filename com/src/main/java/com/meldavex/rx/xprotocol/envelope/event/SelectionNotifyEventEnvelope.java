/*
 * Converts the selection-notify event, which carries a timestamp, a requestor window and three
 * atoms, between its object form and two wire forms. The plain 32-byte layout is handled by
 * readBody and writeBody. A compressed form is written by encode and read by decode against caches
 * in ForwarderClientState. The static factory exposes the event code, the fixed size and the read,
 * decode and create paths to callers that dispatch on the code, and the instance methods pass the
 * wrapped event to the static ones. Field order, cache choice and bit widths must agree between
 * encode and decode.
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
import com.meldavex.rx.xserver.clientconnector.event.RawSelectionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class SelectionNotifyEventEnvelope extends XEventEnvelope<RawSelectionNotifyEvent> {

	/**
	 * Wraps values the caller has already parsed; no buffer is involved.
	 */
	public static SelectionNotifyEventEnvelope create(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, RawTIMESTAMP time,  RawWINDOW requestor,  RawATOM selection,  RawATOM target,  RawATOM property) {
		RawSelectionNotifyEvent event = new RawSelectionNotifyEvent(clientIndex, sendEvent, sequenceNumber, time, requestor, selection, target, property);
		return new SelectionNotifyEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Reads the 28 body bytes after the header: five 32-bit fields (20 bytes) and then 8 padding
	 * bytes, leaving the buffer just past the event.
	 */
	public static SelectionNotifyEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, long sequenceNumber, XByteBuffer buffer) {
		/* CARD32 */
		int timeValue = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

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
		buffer.skipPAD8(8);

		RawSelectionNotifyEvent event = new RawSelectionNotifyEvent(clientIndex, sendEvent, sequenceNumber, time, requestor, selection, target, property);
		return new SelectionNotifyEventEnvelope(event, serverIndex);
	}
	
	/**
	 * Writes the fields in exactly the order readBody reads them; the buffer must have room for 28
	 * bytes.
	 */
	public static void writeBody(RawSelectionNotifyEvent event, XByteBuffer buffer) {
		/* CARD32 */
		buffer.putCARD32asInt(event.time.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.requestor.xid);

		/* CARD32 */
		buffer.putCARD32asInt(event.selection.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.target.value);

		/* CARD32 */
		buffer.putCARD32asInt(event.property.value);

		/* PAD8 */
		buffer.putPAD8(8);
	}

	/**
	 * Fixed size 32 with no variable part, so getSize never differs from it.
	 */
	public static final IEventFactory<RawSelectionNotifyEvent> factory = new IEventFactory<RawSelectionNotifyEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.SelectionNotify;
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
		public SelectionNotifyEventEnvelope create(int serverIndex, RawSelectionNotifyEvent event) {
			return new SelectionNotifyEventEnvelope(event, serverIndex);
		}

		@Override
		public SelectionNotifyEventEnvelope readBody(int serverIndex, int clientIndex,  boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return SelectionNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, buffer);
		}
		@Override
		public SelectionNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return SelectionNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}


	};	
	
	
	public SelectionNotifyEventEnvelope(RawSelectionNotifyEvent message, int serverIndex) {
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
		// 28 is 20 field bytes plus 8 padding bytes; against the fixed size of 32, this leaves the
		// 4 header bytes, which are not written here.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}
	
	/**
	 * Mirrors encode step by step; the compressed form carries no padding.
	 */
	public static SelectionNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {

		/* TIMESTAMP + 32 */
		int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);

		/* +WINDOW */
		int requestor_value;
		// The flag bit chooses the width used for the requestor id: 1 means 32 bits, 0 means 29.
		int bits = buffer.readLowOrderNBits(1);
		if (bits == 1)
			requestor_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			requestor_value = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);

		RawWINDOW requestor = new RawWINDOW(requestor_value);

		/* cached 32-bit ATOM */
		int selectionValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.selection.value", 0, 7), 32, 7);
		RawATOM selection = new RawATOM(selectionValue);

		/* cached 32-bit ATOM */
		int targetValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.target.value", 0, 7), 32, 7);
		RawATOM target = new RawATOM(targetValue);

		/* cached 32-bit ATOM */
		int propertyValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.property.value", 0, 7), 32, 7);
		RawATOM property = new RawATOM(propertyValue);

		// The client index comes from clientCache rather than from a parameter.
		RawSelectionNotifyEvent event = new RawSelectionNotifyEvent(clientCache.index, sendEvent, sequenceNumber, time, requestor, selection, target, property);
		return new SelectionNotifyEventEnvelope(event, serverIndex);
	}
	public static void encode(RawSelectionNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {

		/* TIMESTAMP + 32 */
		buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);

		/* +WINDOW */
		if((event.requestor.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(event.requestor.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(event.requestor.xid, clientCache.responseCache.windowCache, 29);
		}

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.selection.value, clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.selection.value", 0, 7), 32, 7);

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.target.value, clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.target.value", 0, 7), 32, 7);

		/* cached 32-bit ATOM */
		buffer.encodeCARD32asInt(event.property.value, clientCache.responseCache.getIntCache("RawSelectionNotifyEvent.property.value", 0, 7), 32, 7);
	}
	

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Compresses the event held in response with the per-client caches.
		encode(response, clientCache, buffer);
	}

}
