/*
 * Wraps an event that carries no data at all. Every reader builds a fresh empty event and ignores
 * its input, and the body writer and encoder write nothing. The factory and the instance both
 * report a fixed size of 1 and no sequence number. Only the event's presence, not any content, is
 * passed between the two sides.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawAcknowledgeXDMCPErrorEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * <p>
 * Defines the Pseudo event envelope for the {@link PseudoRawAcknowledgeXDMCPErrorEvent}.
 * </p>
 */
public final class PseudoAcknowledgeXDMCPErrorEventEnvelope extends XEventEnvelope<PseudoRawAcknowledgeXDMCPErrorEvent> {
    /** The Event Factory. */
    public static final IEventFactory<PseudoRawAcknowledgeXDMCPErrorEvent> factory = new IEventFactory<PseudoRawAcknowledgeXDMCPErrorEvent>() {
		// Reports a one-byte event without a sequence number; readBody forwards only the server
		// index, dropping the client index, send flag, detail byte and sequence number it
		// receives.
		@Override
		public EventCode getEventCode() {
			return EventCode.AcknowledgeXDMCPError;
		}

		@Override
		public int getFixedSize() {
			return 1;
		}

		@Override
		public PseudoAcknowledgeXDMCPErrorEventEnvelope create(final int serverIndex, final PseudoRawAcknowledgeXDMCPErrorEvent event) {
			return new PseudoAcknowledgeXDMCPErrorEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoAcknowledgeXDMCPErrorEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoAcknowledgeXDMCPErrorEventEnvelope.readBody(serverIndex, buffer);
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public PseudoAcknowledgeXDMCPErrorEventEnvelope decode(final int serverIndex,  final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoAcknowledgeXDMCPErrorEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};

    /**
     * <p>
     * Creates a new <code>PseudoAcknowledgeXDMCPErrorEventEnvelope</code> instance.
     * </p>
     *
     * @param serverIndex The index of the server for this event.
     * @return A new instance of <code>PseudoAcknowledgeXDMCPErrorEventEnvelope</code> containing the specified data.
     */
    public static PseudoAcknowledgeXDMCPErrorEventEnvelope create(final int serverIndex) {
        // The event takes no arguments, so every envelope of this type carries identical content
        // apart from its server index.
        final PseudoRawAcknowledgeXDMCPErrorEvent event = new PseudoRawAcknowledgeXDMCPErrorEvent();
        return new PseudoAcknowledgeXDMCPErrorEventEnvelope(event, serverIndex);
    }

    /**
     * The buffer is not read; with no body fields there is nothing to consume.
     */
    public static PseudoAcknowledgeXDMCPErrorEventEnvelope readBody(final int serverIndex, final XByteBuffer buffer) {
    	final PseudoRawAcknowledgeXDMCPErrorEvent event = new PseudoRawAcknowledgeXDMCPErrorEvent();
        return new PseudoAcknowledgeXDMCPErrorEventEnvelope(event, serverIndex);
    }

    /**
     * Empty because the event has no fields, which keeps it in step with readBody reading nothing.
     */
    public static void writeBody(final PseudoRawAcknowledgeXDMCPErrorEvent response, final XByteBuffer buffer) {
    }

    /**
     * Consumes no bits from the stream, matching encode, which writes none; sendEvent,
     * sequenceNumber and the client state are ignored.
     */
    public static PseudoAcknowledgeXDMCPErrorEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    	final PseudoRawAcknowledgeXDMCPErrorEvent event = new PseudoRawAcknowledgeXDMCPErrorEvent();
        return new PseudoAcknowledgeXDMCPErrorEventEnvelope(event, serverIndex);
    }
    
    public static void encode(final PseudoRawAcknowledgeXDMCPErrorEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    }
    
    /**
     * <p>
     * Creates a new <code>PseudoAcknowledgeXDMCPErrorEventEnvelope</code> instance.
     * </p>
     *
     * @param response An instance of {@link PseudoRawAcknowledgeXDMCPErrorEvent} used to generate this envelope.
     * @param serverIndex The index of the server for the specified event.
     */
    public PseudoAcknowledgeXDMCPErrorEventEnvelope(final PseudoRawAcknowledgeXDMCPErrorEvent response, final int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * The instance gives the same answer as the factory, so both report the event as carrying no
     * sequence number.
     */
    @Override
	public boolean hasSequenceNumber() {
		return false;
	}

    @Override
    public int getFixedSize() {
        return 1;
    }

    @Override
    public int getSize() {
        return getFixedSize();
    }
    
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Requests zero bytes because nothing is written; with a fixed size of 1, the size-minus-4
        // pattern used for the 32-byte events would give -3.
        final XByteBuffer buffer = output.need(0);
        writeBody(response, buffer);
    }
    
    /**
     * Delegates to the static encode, which writes nothing, so this event adds no bits to the
     * compressed stream.
     */
    @Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
