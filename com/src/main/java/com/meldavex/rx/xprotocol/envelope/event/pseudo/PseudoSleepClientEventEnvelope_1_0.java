/*
 * Carries the sleep-client pseudo event in the form marked @Historical, which holds only a client
 * index and has no body bytes in either wire form. Its factory registers under
 * EventCode.SleepClient with no sequence number and a fixed body size of 1. readBody takes the
 * index from the caller's source client index and decode takes it from the client state, so
 * neither reads its buffer, and writeBody and encode emit nothing. create builds the event
 * directly from a destination client index.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSleepClientEvent_1_0;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope class for marshalling and unmarshalling instances of PseudoRawSleepClientEvent_1_0.
 */
@Historical()
public final class PseudoSleepClientEventEnvelope_1_0 extends XEventEnvelope<PseudoRawSleepClientEvent_1_0> {
	
	/**
	 * Describes this form to callers: no sequence number and a 1-byte fixed body, with reading and
	 * decoding forwarded to the static methods of the same name.
	 */
	public static final IEventFactory<PseudoRawSleepClientEvent_1_0> factory = new IEventFactory<PseudoRawSleepClientEvent_1_0>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.SleepClient;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public int getFixedSize() {
			// this is only the fixed size of the body
			return 1;
		}

		@Override
		public PseudoSleepClientEventEnvelope_1_0 create(int srcServerIndex, PseudoRawSleepClientEvent_1_0 event) {
			return new PseudoSleepClientEventEnvelope_1_0(event, srcServerIndex); 
		}

		@Override
		public PseudoSleepClientEventEnvelope_1_0 readBody(int srcServerIndex, int srcClientIndex, boolean sentEvent, byte detail,
				long requestIndex, XByteBuffer nb) {
			// Only srcClientIndex is kept; sentEvent, detail and requestIndex play no part in this
			// form.
			return PseudoSleepClientEventEnvelope_1_0.readBody(srcServerIndex, srcClientIndex, nb);
		}

		@Override
		public PseudoSleepClientEventEnvelope_1_0 decode(int srcServerIndex, boolean sentEvent, long requestIndex,
				ForwarderClientState srcClientState, XDecodeBuffer buf) {
			return PseudoSleepClientEventEnvelope_1_0.decode(srcServerIndex, sentEvent, requestIndex, srcClientState, buf);
		}
		
	};
	
	
	/**
	 * Creates a new instance of a PseudoSleepClientEventEnvelope_1_0 from scratch.
	 */
	public static PseudoSleepClientEventEnvelope_1_0 create(int srcServerIndex, int dstClientIndex) {
		PseudoRawSleepClientEvent_1_0 event = new PseudoRawSleepClientEvent_1_0(dstClientIndex);
		return new PseudoSleepClientEventEnvelope_1_0(event, srcServerIndex);
	}
	
	/**
	 * Decodes the request body off the network and constructs a whole envelope around it.
	 * This method is called when the envelope class for this event is being created
	 * from bytes received off the wire.
	 */
	public static PseudoSleepClientEventEnvelope_1_0 readBody(int srcServerIndex, int clientIndex, XByteBuffer nb) {
		// there is no body for the sleep client event, so the only thing we
		// care is to pass the client we have found out upstream to the envelope that contains 
		// our response		
		PseudoRawSleepClientEvent_1_0 event = new PseudoRawSleepClientEvent_1_0(clientIndex);
		// The event is built from the client index alone, and nb is left at the same position
		// because nothing is read from it.
		return new PseudoSleepClientEventEnvelope_1_0(event, srcServerIndex);	
	}

	/**
	 * Empty, matching readBody, which consumes no bytes from nb; adding output here would need
	 * matching reads there.
	 */
	public static void writeBody(PseudoRawSleepClientEvent_1_0 event, XByteBuffer nb) {
		// nothing to write here
	}

	/**
	 * requestIndex, sentEvent and buf are ignored; srcClientState must be non-null because its
	 * index is read.
	 */
	public static PseudoSleepClientEventEnvelope_1_0 decode(int srcServerIndex, boolean sentEvent, long requestIndex,
			ForwarderClientState srcClientState, XDecodeBuffer buf) {

		// there is no body to decode; the client index comes from the client state
		PseudoRawSleepClientEvent_1_0 event = new PseudoRawSleepClientEvent_1_0(srcClientState.index);
		return new PseudoSleepClientEventEnvelope_1_0(event, srcServerIndex);
	}

	/**
	 * Writes nothing, in step with decode reading nothing from the compressed buffer.
	 */
	public static void encode(PseudoRawSleepClientEvent_1_0 event, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		// nothing to write to the buffer
	}

	
	/**
	 * Creates an new envelope for an event to be later sent out on the wire.
	 */
	public PseudoSleepClientEventEnvelope_1_0(PseudoRawSleepClientEvent_1_0 response, int srcServerIndex) {
		super(response, srcServerIndex);
	}
	
	/**
	 * Agrees with the factory's hasSequenceNumber so the envelope and its factory give the same
	 * answer.
	 */
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	/**
	 * Kept equal to the factory's fixed size of 1.
	 */
	@Override
	public int getFixedSize() {
		// this is only the fixed portion of the body
		return 1;
	}

	@Override
	public int getSize() {
		// The whole size is the fixed 1, as there is no variable part to add.
		return 1;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> nb) {
        // Reserves nothing in the output buffer because the static writeBody writes no bytes.
        XByteBuffer buf = nb.need(0);
        writeBody(response, buf);
	}

	@Override
	public void encode(SequenceNumberQueueEntry srcRequestState, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		PseudoSleepClientEventEnvelope_1_0.encode(response, dstClienCache, buf);
	}

}
