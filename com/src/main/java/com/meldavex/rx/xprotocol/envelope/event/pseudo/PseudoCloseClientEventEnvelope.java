/*
 * Wraps a close-client pseudo event in an event envelope and converts it between objects, a plain
 * byte form and a compressed form. The event holds a client index, a sequence number and a
 * destroyed value, but each form writes only destroyed, as a single value. readBody takes the
 * client index and sequence number from its caller, while decode takes the index from the
 * ForwarderClientState and the sequence number from its caller. The static factory reports that
 * this event carries a sequence number and has a fixed size of 5. It routes readBody and decode to
 * the static methods here.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoCloseClientEventEnvelope extends XEventEnvelope<PseudoRawCloseClientEvent> {
	public static PseudoCloseClientEventEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber, final int destroyed) {
		final PseudoRawCloseClientEvent event = new PseudoRawCloseClientEvent(clientIndex, sequenceNumber, destroyed);
		return new PseudoCloseClientEventEnvelope(event, serverIndex);
	}
	
	public static PseudoCloseClientEventEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) {
		// The body is this single unsigned byte; the client index and sequence number arrive as
		// parameters rather than from the buffer.
		final int destroyed = buffer.getCARD8asInt();
		
		final PseudoRawCloseClientEvent event = new PseudoRawCloseClientEvent(clientIndex, sequenceNumber, destroyed);
		return new PseudoCloseClientEventEnvelope(event, serverIndex);
	}
	
	public static void writeBody(final PseudoRawCloseClientEvent event, final XByteBuffer buffer) {
		buffer.putCARD8asInt(event.destroyed);
	}
	
	public static PseudoCloseClientEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// Decoded as an XBoolean enum, so it must stay paired with the same enum class used in
		// encode for both sides to map values alike.
		final int destroyed = buffer.decodeENUMasInt(XBoolean.class);
		
		// The client index is not in the compressed stream; it is taken from the client state
		// passed in, and the sequence number from the caller.
		final PseudoRawCloseClientEvent event = new PseudoRawCloseClientEvent(clientCache.index, sequenceNumber, destroyed);
		return new PseudoCloseClientEventEnvelope(event, serverIndex);
	}
	
	public static void encode(final PseudoRawCloseClientEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeENUMasInt(event.destroyed, XBoolean.class);
	}
	
	public static final IEventFactory<PseudoRawCloseClientEvent> factory = new IEventFactory<PseudoRawCloseClientEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.CloseClient;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		
		@Override
		public int getFixedSize() {
			return 5;
		}
		
		@Override
		public PseudoCloseClientEventEnvelope create(final int serverIndex, final PseudoRawCloseClientEvent event) {
			return new PseudoCloseClientEventEnvelope(event, serverIndex);
		}
		
		// sendEvent and detail are ignored; clientIndex and sequenceNumber are forwarded into the
		// event.
		@Override
		public PseudoCloseClientEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoCloseClientEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public PseudoCloseClientEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return PseudoCloseClientEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public PseudoCloseClientEventEnvelope(final PseudoRawCloseClientEvent response, final int serverIndex) {
		super(response, serverIndex);
	}
	@Override
	public int getFixedSize() {
		return 5;
	}
	
	@Override
	public int getSize() {
		return getFixedSize();
	}
	
	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// A fixed size of 5 minus 4 leaves a 1-byte request, exactly the destroyed byte written by
		// writeBody.
		final XByteBuffer buffer = out.need(getFixedSize()-4);
		writeBody(response, buffer);
	}
	
	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
