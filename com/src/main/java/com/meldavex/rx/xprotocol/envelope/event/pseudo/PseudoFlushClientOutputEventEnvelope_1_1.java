/*
 * Wraps the second form of the flush-client-output pseudo event, which adds a sequence number to
 * the client index and a throttle value, in an event envelope. The byte path (readBody/writeBody)
 * moves throttle as one unsigned byte. The compressed path (decode/encode) codes it as an XBoolean
 * enum. The static factory sends incoming data to the static readBody or decode. The instance
 * methods pass the inherited response to the static writers. The sequence number is never written
 * in the body and only arrives as an argument from the caller.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent_1_1;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoFlushClientOutputEventEnvelope_1_1 extends XEventEnvelope<PseudoRawFlushClientOutputEvent_1_1> {
	/**
	 * The factory reports a sequence number and a fixed size of 5. The instance overrides only the
	 * size, so its own hasSequenceNumber answer comes from XEventEnvelope.
	 */
	public static final IEventFactory<PseudoRawFlushClientOutputEvent_1_1> factory = new IEventFactory<PseudoRawFlushClientOutputEvent_1_1>() {
		@Override public EventCode getEventCode() { return EventCode.FlushClientOutput; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public int getFixedSize() { return 5; }		
		@Override
		public PseudoFlushClientOutputEventEnvelope_1_1 create(int protocolOffset, PseudoRawFlushClientOutputEvent_1_1 event) {
			return new PseudoFlushClientOutputEventEnvelope_1_1(event, protocolOffset);
		}
		// Unlike the 1_0 form, readBody passes sequenceNumber through into the event; sendEvent
		// and detail are still dropped.
		@Override
		public PseudoFlushClientOutputEventEnvelope_1_1 readBody(int protocolOffset, int serverIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_1_1.readBody(protocolOffset, serverIndex, sequenceNumber, buffer);
		}
		@Override public PseudoFlushClientOutputEventEnvelope_1_1 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_1_1.decode(protocolOffset, sendEvent, sequenceNumber, clientCache, buffer);
		}		
	};

	/**
	 * Builds an envelope from given values for code that emits the event. The caller supplies the
	 * sequence number, since nothing here assigns one.
	 */
	public static PseudoFlushClientOutputEventEnvelope_1_1 create(int protocolOffset, int index, long sequenceNumber, int throttle) {
		PseudoRawFlushClientOutputEvent_1_1 event = new PseudoRawFlushClientOutputEvent_1_1(index, sequenceNumber, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_1(event, protocolOffset);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_1_1 readBody(int protocolOffset, int index, long sequenceNumber, XByteBuffer buffer) {
		// The body holds only the throttle byte. The sequence number comes from the header the
		// caller has already read, passed in as an argument.
		int throttle = buffer.getCARD8asInt();
		PseudoRawFlushClientOutputEvent_1_1 event = new PseudoRawFlushClientOutputEvent_1_1(index, sequenceNumber, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_1(event, protocolOffset);			
	}

	public static void writeBody(PseudoRawFlushClientOutputEvent_1_1 e, XByteBuffer output) {
		// Writes only throttle, one unsigned byte, to mirror readBody. The event's sequence number
		// is not part of the body.
		output.putCARD8asInt(e.throttle);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_1_1 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Throttle is read as an XBoolean enum and must match encode's enum class to keep the
		// compressed stream in step.
		int throttle = buffer.decodeENUMasInt(XBoolean.class);
		// Index comes from the client state and the sequence number from the decoder's argument,
		// so neither is stored in the compressed body.
		PseudoRawFlushClientOutputEvent_1_1 event = new PseudoRawFlushClientOutputEvent_1_1(clientCache.index, sequenceNumber, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_1(event, protocolOffset);			
	}
	
	public static void encode(PseudoRawFlushClientOutputEvent_1_1 e, ForwarderClientState clientCache, XEncodeBuffer output) {
		output.encodeENUMasInt(e.throttle, XBoolean.class);
	}
		
	
	public PseudoFlushClientOutputEventEnvelope_1_1(PseudoRawFlushClientOutputEvent_1_1 response, int protocolOffset) {
		super(response, protocolOffset);
	}

	/**
	 * getSize equals the fixed size, 5, while writeBody reserves 1 byte, so the rest of the
	 * counted size is not written here.
	 */
	@Override public int getFixedSize() { return 5; }
	@Override public int getSize() { return 5; }
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves one byte for throttle; it must grow if body fields are added.
		XByteBuffer out = output.need(1);
		writeBody(response, out);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer output) {
		// requestCache is ignored; the encoded form carries only throttle.
		encode(response, clientCache, output);
	}
}
