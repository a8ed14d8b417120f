/*
 * Wraps a close-client pseudo event that holds only a client index and a destroyed value, and
 * converts it between objects, a plain byte form and a compressed form. Both forms write only
 * destroyed, as one value. The client index comes from the caller in readBody and from
 * ForwarderClientState.index in decode. Neither the factory nor the envelope reports a sequence
 * number, so the sequenceNumber handed to readBody or decode is dropped. The class is marked
 * @Historical. Its factory answers to the CloseClient event code and delegates to the static
 * methods here.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCloseClientEvent_1_0;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoCloseClientEventEnvelope_1_0 extends XEventEnvelope<PseudoRawCloseClientEvent_1_0> {
	public static PseudoCloseClientEventEnvelope_1_0 create(final int serverIndex, final int clientIndex, final int destroyed) {
		final PseudoRawCloseClientEvent_1_0 event = new PseudoRawCloseClientEvent_1_0(clientIndex, destroyed);
		return new PseudoCloseClientEventEnvelope_1_0(event, serverIndex);
	}
	
	public static PseudoCloseClientEventEnvelope_1_0 readBody(final int serverIndex, final int clientIndex, final XByteBuffer buffer) {
		// The whole body is this one unsigned byte.
		final int destroyed = buffer.getCARD8asInt();
		
		final PseudoRawCloseClientEvent_1_0 event = new PseudoRawCloseClientEvent_1_0(clientIndex, destroyed);
		return new PseudoCloseClientEventEnvelope_1_0(event, serverIndex);
	}
	
	public static void writeBody(final PseudoRawCloseClientEvent_1_0 event, final XByteBuffer buffer) {
		buffer.putCARD8asInt(event.destroyed);
	}
	
	public static PseudoCloseClientEventEnvelope_1_0 decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// Uses XBoolean as the enum class, the same one encode uses, so both sides map values
		// identically.
		final int destroyed = buffer.decodeENUMasInt(XBoolean.class);
		
		// Only the client index from the client state is kept; sequenceNumber is accepted but not
		// stored.
		final PseudoRawCloseClientEvent_1_0 event = new PseudoRawCloseClientEvent_1_0(clientCache.index, destroyed);
		return new PseudoCloseClientEventEnvelope_1_0(event, serverIndex);
	}
	
	public static void encode(final PseudoRawCloseClientEvent_1_0 event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeENUMasInt(event.destroyed, XBoolean.class);
	}
	
	public static final IEventFactory<PseudoRawCloseClientEvent_1_0> factory = new IEventFactory<PseudoRawCloseClientEvent_1_0>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.CloseClient;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		// A total fixed size of 2, matching the instance override; writeBody requests one byte
		// less than this for the body.
		@Override
		public int getFixedSize() {
			return 2;
		}
		
		@Override
		public PseudoCloseClientEventEnvelope_1_0 create(final int serverIndex, final PseudoRawCloseClientEvent_1_0 event) {
			return new PseudoCloseClientEventEnvelope_1_0(event, serverIndex);
		}
		
		// clientIndex is forwarded into the event; sendEvent, detail and sequenceNumber are
		// ignored.
		@Override
		public PseudoCloseClientEventEnvelope_1_0 readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoCloseClientEventEnvelope_1_0.readBody(serverIndex, clientIndex, buffer);
		}
		
		@Override
		public PseudoCloseClientEventEnvelope_1_0 decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return PseudoCloseClientEventEnvelope_1_0.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public PseudoCloseClientEventEnvelope_1_0(final PseudoRawCloseClientEvent_1_0 response, final int serverIndex) {
		super(response, serverIndex);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	@Override
	public int getFixedSize() {
		return 2;
	}
	
	@Override
	public int getSize() {
		return getFixedSize();
	}
	
	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// 2 minus 1 gives a 1-byte request, which the single destroyed byte fills exactly.
		final XByteBuffer buffer = out.need(getFixedSize()-1);
		writeBody(response, buffer);
	}
	
	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
