/*
 * Wraps a client-index pseudo event, whose only payload is a 16-bit new client index, in an event
 * envelope and converts it between objects and two wire forms. readBody and writeBody handle the
 * plain byte form, while decode and encode handle the compressed form through a per-client short
 * cache held in ForwarderClientState. The static factory exposes the same operations through
 * IEventFactory, so callers can build or parse this event knowing only its event code. The
 * instance methods delegate to the static ones, passing the wrapped response. Neither form carries
 * a sequence number.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawClientIndexEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoClientIndexEventEnvelope extends XEventEnvelope<PseudoRawClientIndexEvent> {
	public static PseudoClientIndexEventEnvelope create(final int serverIndex, final int newClientIndex) {
		final PseudoRawClientIndexEvent event = new PseudoRawClientIndexEvent(newClientIndex);
		return new PseudoClientIndexEventEnvelope(event, serverIndex);
	}
	
	public static PseudoClientIndexEventEnvelope readBody(final int serverIndex, final XByteBuffer buffer) {
		// Reads exactly two bytes; serverIndex is only passed through to the envelope.
		final int newClientIndex = buffer.getCARD16();
		
		final PseudoRawClientIndexEvent event = new PseudoRawClientIndexEvent(newClientIndex);
		return new PseudoClientIndexEventEnvelope(event, serverIndex);
	}
	
	public static void writeBody(final PseudoRawClientIndexEvent event, final XByteBuffer buffer) {
		buffer.putCARD16(event.newClientIndex);
	}
	
	public static PseudoClientIndexEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The cache key and both numeric argument pairs must stay identical to those in encode,
		// since the decoder has to consult the same cache state that the encoder updated.
		final int newClientIndex = buffer.decodeCARD16(clientCache.responseCache.getShortCache("PseudoRawClientIndexEvent.newClientIndex", 0, 6), 16, 6);
		
		final PseudoRawClientIndexEvent event = new PseudoRawClientIndexEvent(newClientIndex);
		return new PseudoClientIndexEventEnvelope(event, serverIndex);
	}
	
	public static void encode(final PseudoRawClientIndexEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeCARD16(event.newClientIndex, clientCache.responseCache.getShortCache("PseudoRawClientIndexEvent.newClientIndex", 0, 6), 16, 6);
	}
	
	public static final IEventFactory<PseudoRawClientIndexEvent> factory = new IEventFactory<PseudoRawClientIndexEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.ClientIndex;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public int getFixedSize() {
			return 3;
		}
		
		@Override
		public PseudoClientIndexEventEnvelope create(final int serverIndex, final PseudoRawClientIndexEvent event) {
			return new PseudoClientIndexEventEnvelope(event, serverIndex);
		}
		
		// Only serverIndex and buffer are used; clientIndex, sendEvent, detail and sequenceNumber
		// are ignored because the body holds nothing but the new client index.
		@Override
		public PseudoClientIndexEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoClientIndexEventEnvelope.readBody(serverIndex, buffer);
		}
		
		@Override
		public PseudoClientIndexEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return PseudoClientIndexEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public PseudoClientIndexEventEnvelope(final PseudoRawClientIndexEvent response, final int serverIndex) {
		super(response, serverIndex);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	
	@Override
	public int getFixedSize() {
		return 3;
	}
	
	@Override
	public int getSize() {
		return getFixedSize();
	}
	
	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// The fixed size is 3 and one byte is left out of the request, so need is asked for 2
		// bytes, exactly what the CARD16 from writeBody fills.
		final XByteBuffer buffer = out.need(getFixedSize()-1);
		writeBody(response, buffer);
	}
	
	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
