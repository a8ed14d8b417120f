/*
 * Wraps a get-selection pseudo event that carries no data of its own in an event envelope. Every
 * path builds or writes an empty event. readBody and decode consume nothing from their buffers,
 * and writeBody and encode emit nothing. The static factory sends incoming data to those static
 * methods. The instance methods pass the inherited response to the empty writers. Its only content
 * is the event code and the reported size of 1 byte.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawGetXSelectionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoGetXSelectionEventEnvelope extends XEventEnvelope<PseudoRawGetXSelectionEvent> {
	/**
	 * No sequence number and a fixed size of 1; the instance overrides below must give the same
	 * answers. readBody drops every header argument, including serverIndex, because the event has
	 * no index field.
	 */
	public static final IEventFactory<PseudoRawGetXSelectionEvent> factory = new IEventFactory<PseudoRawGetXSelectionEvent>() {
		@Override public EventCode getEventCode() { return EventCode.RawGetXSelection; }
		@Override public boolean hasSequenceNumber() { return false; }
		@Override public int getFixedSize() { return 1; }		
		@Override
		public PseudoGetXSelectionEventEnvelope create(int protocolOffset, PseudoRawGetXSelectionEvent event) {
			return new PseudoGetXSelectionEventEnvelope(event, protocolOffset);
		}
		@Override
		public PseudoGetXSelectionEventEnvelope readBody(int protocolOffset, int serverIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoGetXSelectionEventEnvelope.readBody(protocolOffset, buffer);
		}
		@Override public PseudoGetXSelectionEventEnvelope decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoGetXSelectionEventEnvelope.decode(protocolOffset, sendEvent, sequenceNumber, clientCache, buffer);
		}		
	};

	/**
	 * Each call builds a new empty event; no index or sequence number is involved.
	 */
	public static PseudoGetXSelectionEventEnvelope create(int protocolOffset) {
		PseudoRawGetXSelectionEvent event = new PseudoRawGetXSelectionEvent();
		return new PseudoGetXSelectionEventEnvelope(event, protocolOffset);
	}
	
	/**
	 * Reads no bytes, so the buffer position is left where the caller put it; writeBody must
	 * likewise write nothing.
	 */
	public static PseudoGetXSelectionEventEnvelope readBody(int protocolOffset, XByteBuffer buffer) {
		PseudoRawGetXSelectionEvent event = new PseudoRawGetXSelectionEvent();
		return new PseudoGetXSelectionEventEnvelope(event, protocolOffset);			
	}

	/**
	 * Left empty because the event has no body fields.
	 */
	public static void writeBody(PseudoRawGetXSelectionEvent e, XByteBuffer output) {
	}
	
	/**
	 * Consumes nothing from the compressed stream, which must match the empty encode. All
	 * arguments besides protocolOffset are ignored.
	 */
	public static PseudoGetXSelectionEventEnvelope decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		PseudoRawGetXSelectionEvent event = new PseudoRawGetXSelectionEvent();
		return new PseudoGetXSelectionEventEnvelope(event, protocolOffset);			
	}
	
	/**
	 * Writes nothing, mirroring decode; adding a field here requires reading it back in decode.
	 */
	public static void encode(PseudoRawGetXSelectionEvent e, ForwarderClientState clientCache, XEncodeBuffer output) {
	}
		
	
	public PseudoGetXSelectionEventEnvelope(PseudoRawGetXSelectionEvent response, int protocolOffset) {
		super(response, protocolOffset);
	}

	@Override public boolean hasSequenceNumber() { return false; }
	@Override public int getFixedSize() { return 1; }
	/**
	 * Size 1 counts no body bytes, since writeBody reserves 0.
	 */
	@Override public int getSize() { return 1; }
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Requests zero bytes, so the buffer is passed on only to keep the same call shape as the
		// other envelopes.
		XByteBuffer out = output.need(0);
		writeBody(response, out);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer output) {
		encode(response, clientCache, output);
	}
}
