/*
 * Handles a reset-server pseudo-event that carries no data. Every read or decode path builds a new
 * empty event without consuming input, and every write or encode path emits nothing. The factory
 * forwards to the static methods, and the instance methods report a fixed size of 1 and ask the
 * output for zero body bytes.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerResetEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * A pseudo-event not present in the X protocol.
 */
public final class PseudoServerResetEventEnvelope extends XEventEnvelope<PseudoRawServerResetEvent> {
	
	/**
	 * Reports no sequence number and a fixed size of 1, and hands readBody and decode to the
	 * static methods, which ignore every argument except the server index.
	 */
	public static final IEventFactory<PseudoRawServerResetEvent> factory = new IEventFactory<PseudoRawServerResetEvent>() {

		@Override public EventCode getEventCode()  {
			return EventCode.ResetServer;
		}

		@Override public boolean hasSequenceNumber() {
			return false;
		}

		@Override public int getFixedSize() {
			return 1;
		}

		@Override
		public PseudoServerResetEventEnvelope create(int serverIndex, PseudoRawServerResetEvent event) {
			return new PseudoServerResetEventEnvelope(event, serverIndex);
		}

		@Override
		public PseudoServerResetEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoServerResetEventEnvelope.readBody(serverIndex, buffer);
		}

		@Override
		public PseudoServerResetEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoServerResetEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}

	};		
	
	/**
	 * The event has no fields, so an envelope needs only the server index.
	 */
	public static PseudoServerResetEventEnvelope create(int serverIndex) {
		final PseudoRawServerResetEvent event = new PseudoRawServerResetEvent();
	    return new PseudoServerResetEventEnvelope(event, serverIndex);
	}

	/**
	 * Consumes nothing from the buffer, so the buffer position is unchanged. This matches
	 * writeBody, which writes no body bytes.
	 */
	public static PseudoServerResetEventEnvelope readBody(int serverIndex, XByteBuffer buffer) {
		final PseudoRawServerResetEvent event = new PseudoRawServerResetEvent();
	    return new PseudoServerResetEventEnvelope(event, serverIndex);
	}

	/**
	 * Writes nothing, matching readBody, which reads nothing.
	 */
	public static void writeBody(PseudoRawServerResetEvent event, XByteBuffer buffer) {
	}

	/**
	 * Reads nothing from the compressed stream, matching encode, which writes nothing, so the two
	 * sides stay in step.
	 */
	public static PseudoServerResetEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final PseudoRawServerResetEvent event = new PseudoRawServerResetEvent();
	    return new PseudoServerResetEventEnvelope(event, serverIndex);
	}

	public static void encode(PseudoRawServerResetEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
	}
		
    /**
     * Creates a new envelope for the given event.
     *
     * @param event The event to wrap in this envelope.
     */
    public PseudoServerResetEventEnvelope(PseudoRawServerResetEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override public boolean hasSequenceNumber() {
        return false;
    }

    @Override public int getFixedSize() {
        return 1;
    }

    @Override
    public int getSize() {
        // Equals the fixed size of 1; unlike the metrics envelope, no variable body is added.
        return 1;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // Asks for zero bytes because the body is empty; the static writeBody then adds nothing.
        final XByteBuffer buffer = output.need(0);
        PseudoServerResetEventEnvelope.writeBody(response, buffer);
    }    
  
    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        // Delegates to the empty static encode, so nothing enters the compressed stream for this
        // event.
        PseudoServerResetEventEnvelope.encode(response, clientCache, buffer);
    }  
    
}
