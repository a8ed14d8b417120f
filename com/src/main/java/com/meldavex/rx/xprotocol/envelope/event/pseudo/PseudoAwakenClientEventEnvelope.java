package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAwakenClientEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * <p>
 * Defines the Pseudo event envelope for the {@link PseudoRawAwakenClientEvent}.
 * </p>
 */
public final class PseudoAwakenClientEventEnvelope extends XEventEnvelope<PseudoRawAwakenClientEvent> {
    /** The Event Factory. */
    public static final IEventFactory<PseudoRawAwakenClientEvent> factory = new IEventFactory<PseudoRawAwakenClientEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.AwakenClient;
		}

		@Override
		public int getFixedSize() {
			// With a size of 4 the body is 4 - 4 = 0 bytes, so writeBody reserves nothing.
			return 4;
		}

		@Override
		public PseudoAwakenClientEventEnvelope create(final int serverIndex, final PseudoRawAwakenClientEvent event) {
			return new PseudoAwakenClientEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoAwakenClientEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			// Only clientIndex and sequenceNumber are kept. sendEvent and detail are dropped, and
			// no bytes are read from the buffer.
			return PseudoAwakenClientEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}
		
		@Override
		public boolean hasSequenceNumber() {
			// The event keeps its sequence number. readBody and decode both pass it to the event.
			return true;
		}
		
		@Override
		public PseudoAwakenClientEventEnvelope decode(final int serverIndex,  final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoAwakenClientEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};

    /**
     * <p>
     * Creates a new <code>PseudoAwakenClientEventEnvelope</code> instance.
     * </p>
     *
     * @param serverIndex The index of the server for this event.
     * @param clientIndex The index of the client receiving this event.
     * @param sequenceNumber The sequence number associated with this event.
     * @return A new instance of <code>PseudoAwakenClientEventEnvelope</code> containing the specified data.
     */
    public static PseudoAwakenClientEventEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber) {
        final PseudoRawAwakenClientEvent event = new PseudoRawAwakenClientEvent(clientIndex, sequenceNumber);
        return new PseudoAwakenClientEventEnvelope(event, serverIndex);
    }

    public static PseudoAwakenClientEventEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) {
        final PseudoRawAwakenClientEvent event = new PseudoRawAwakenClientEvent(clientIndex, sequenceNumber);
        return new PseudoAwakenClientEventEnvelope(event, serverIndex);
    }

    /**
     * Writes nothing, matching readBody, which reads nothing. A field added here must also be read
     * there.
     */
    public static void writeBody(final PseudoRawAwakenClientEvent response, final XByteBuffer buffer) {
    }

    public static PseudoAwakenClientEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    	// No bytes are decoded, because encode writes none. The client index comes from the local
    	// client state, not the stream.
    	final PseudoRawAwakenClientEvent event = new PseudoRawAwakenClientEvent(clientCache.index, sequenceNumber);
        return new PseudoAwakenClientEventEnvelope(event, serverIndex);
    }
    
    /**
     * Emits nothing, so decode must not read anything for this event.
     */
    public static void encode(final PseudoRawAwakenClientEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    }
    
    /**
     * <p>
     * Creates a new <code>PseudoAwakenClientEventEnvelope</code> instance.
     * </p>
     *
     * @param response An instance of {@link PseudoRawAwakenClientEvent} used to generate this envelope.
     * @param serverIndex The index of the server for the specified event.
     */
    public PseudoAwakenClientEventEnvelope(final PseudoRawAwakenClientEvent response, final int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize() {
        // Must equal the factory's size of 4.
        return 4;
    }

    @Override
    public int getSize() {
        return getFixedSize();
    }
    
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Reserves 4 - 4 = 0 bytes, because the event has no body.
        final XByteBuffer buffer = output.need(getFixedSize() - 4);
        writeBody(response, buffer);
    }
    
    @Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
