/*
 * Carries a sleep-client pseudo event that names a client index and an idle time but has no body
 * bytes in either wire form. The factory reports a sequence number and a fixed body size of 4. Its
 * readBody and decode build the event from values the caller has already parsed: the source client
 * index or the client state's index, with the request index used as the idle time. Writing and
 * encoding therefore emit nothing, and create builds the event locally from an explicit client
 * index and idle time.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSleepClientEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope class for marshalling and unmarshalling instances of PseudoRawSleepClientEvent.
 */
public final class PseudoSleepClientEventEnvelope extends XEventEnvelope<PseudoRawSleepClientEvent> {
	
	/**
	 * Registered under EventCode.SleepClient and declares a sequence number and a 4-byte fixed
	 * body, even though the static readers consume no bytes.
	 */
	public static final IEventFactory<PseudoRawSleepClientEvent> factory = new IEventFactory<PseudoRawSleepClientEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.SleepClient;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			// this is only the fixed size of the body
			return 4;
		}

		@Override
		public PseudoSleepClientEventEnvelope create(int srcServerIndex, PseudoRawSleepClientEvent event) {
			return new PseudoSleepClientEventEnvelope(event, srcServerIndex); 
		}

		@Override
		public PseudoSleepClientEventEnvelope readBody(int srcServerIndex, int srcClientIndex, boolean sentEvent, byte detail,
				long requestIndex, XByteBuffer nb) {
			// The requestIndex the caller supplies is passed through as the event's idle time;
			// sentEvent and detail are dropped and nb is never read.
			return PseudoSleepClientEventEnvelope.readBody(srcServerIndex, srcClientIndex, requestIndex, nb);
		}

		@Override
		public PseudoSleepClientEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
				ForwarderClientState srcClientState, XDecodeBuffer buf) {
			return PseudoSleepClientEventEnvelope.decode(srcServerIndex, sentEvent, requestIndex, srcClientState, buf);
		}
		
	};
	
	
	/**
	 * Creates a new instance of a PseudoSleepClientEventEnvelope from scratch.
	 */
	public static PseudoSleepClientEventEnvelope create(int srcServerIndex, int dstClientIndex, long dstClientIdleTime) {
		PseudoRawSleepClientEvent event = new PseudoRawSleepClientEvent(dstClientIndex, dstClientIdleTime);
		return new PseudoSleepClientEventEnvelope(event, srcServerIndex);
	}
	
	/**
	 * Decodes the request body off the network and constructs a whole envelope around it.
	 * This method is called when the envelope class for this event is being created
	 * from bytes received off the wire.
	 */
	public static PseudoSleepClientEventEnvelope readBody(int srcServerIndex, int clientIndex, long clientIdleTime, XByteBuffer nb) {
		// there is no body for the sleep client event, so the only thing we
		// care is to pass the client we have found out upstream to the envelope that contains 
		// our response		
		PseudoRawSleepClientEvent event = new PseudoRawSleepClientEvent(clientIndex, clientIdleTime);
		return new PseudoSleepClientEventEnvelope(event, srcServerIndex);	
	}

	/**
	 * Left empty to match readBody, which consumes nothing from nb; any bytes added here would
	 * need matching reads there.
	 */
	public static void writeBody(PseudoRawSleepClientEvent event, XByteBuffer nb) {
		// nothing to write here
	}

	/**
	 * srcClientState must be non-null because its index is read; requestIndex becomes the idle
	 * time and buf is left untouched.
	 */
	public static PseudoSleepClientEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
			ForwarderClientState srcClientState, XDecodeBuffer buf) {

		// there is no body to decode; the client index comes from the client state
		PseudoRawSleepClientEvent event = new PseudoRawSleepClientEvent(srcClientState.index, requestIndex);
		return new PseudoSleepClientEventEnvelope(event, srcServerIndex);
	}

	/**
	 * Writes nothing, in step with decode reading nothing from the compressed buffer.
	 */
	public static void encode(PseudoRawSleepClientEvent event, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		// nothing to write to the buffer
	}

	
	/**
	 * Creates an new envelope for an event to be later sent out on the wire.
	 */
	public PseudoSleepClientEventEnvelope(PseudoRawSleepClientEvent response, int srcServerIndex) {
		super(response, srcServerIndex);
	}

	/**
	 * Kept equal to the factory's fixed size of 4 so the envelope and its factory describe the
	 * event the same way.
	 */
	@Override
	public int getFixedSize() {
		// this is only the fixed portion of the body
		return 4;
	}

	@Override
	public int getSize() {
		// Reports only the fixed 4, with no variable part, because the event carries no serialized
		// payload.
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> nb) {
        // Asks the output buffer for zero bytes because the static writeBody adds nothing.
        XByteBuffer buf = nb.need(0);
        writeBody(response, buf);
	}

	@Override
	public void encode(SequenceNumberQueueEntry srcRequestState, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		PseudoSleepClientEventEnvelope.encode(response, dstClienCache, buf);
	}

}
