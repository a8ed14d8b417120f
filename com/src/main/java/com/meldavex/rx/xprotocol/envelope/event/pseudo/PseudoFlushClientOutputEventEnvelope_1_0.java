/*
 * Wraps a flush-client-output pseudo event, whose only field besides the client index is a
 * throttle value, in an event envelope that can be read or written in two forms. In the plain
 * form, readBody and writeBody use one unsigned byte on an XByteBuffer. In the compressed form,
 * decode and encode code the value as an XBoolean enum. The static factory is the way in for
 * incoming data and sends each path to the matching static method. The instance writeBody and
 * encode pass the inherited response to the same static helpers, so both directions share one
 * field layout.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent_1_0;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoFlushClientOutputEventEnvelope_1_0 extends XEventEnvelope<PseudoRawFlushClientOutputEvent_1_0> {
	/**
	 * Factory answers must match the instance overrides below (no sequence number, fixed size 2),
	 * since code holding only the factory relies on them. readBody keeps only serverIndex, which
	 * becomes the event index; sendEvent, detail and sequenceNumber are dropped because this event
	 * form has none of them.
	 */
	public static final IEventFactory<PseudoRawFlushClientOutputEvent_1_0> factory = new IEventFactory<PseudoRawFlushClientOutputEvent_1_0>() {
		@Override public EventCode getEventCode() { return EventCode.FlushClientOutput; }
		@Override public boolean hasSequenceNumber() { return false; }
		@Override public int getFixedSize() { return 2; }		
		@Override
		public PseudoFlushClientOutputEventEnvelope_1_0 create(int protocolOffset, PseudoRawFlushClientOutputEvent_1_0 event) {
			return new PseudoFlushClientOutputEventEnvelope_1_0(event, protocolOffset);
		}
		@Override
		public PseudoFlushClientOutputEventEnvelope_1_0 readBody(int protocolOffset, int serverIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_1_0.readBody(protocolOffset, serverIndex, buffer);
		}
		// Unlike readBody, the compressed path takes its index from the client state rather than a
		// server index argument.
		@Override public PseudoFlushClientOutputEventEnvelope_1_0 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_1_0.decode(protocolOffset, sendEvent, sequenceNumber, clientCache, buffer);
		}		
	};

	/**
	 * Builds an envelope straight from values, without reading any buffer, for code that emits the
	 * event itself.
	 */
	public static PseudoFlushClientOutputEventEnvelope_1_0 create(int protocolOffset, int index, int throttle) {
		PseudoRawFlushClientOutputEvent_1_0 event = new PseudoRawFlushClientOutputEvent_1_0(index, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_0(event, protocolOffset);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_1_0 readBody(int protocolOffset, int index, XByteBuffer buffer) {
		// Reads one unsigned byte, so throttle is always in 0..255 here; this must stay the mirror
		// of the static writeBody.
		int throttle = buffer.getCARD8asInt();
		PseudoRawFlushClientOutputEvent_1_0 event = new PseudoRawFlushClientOutputEvent_1_0(index, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_0(event, protocolOffset);			
	}

	public static void writeBody(PseudoRawFlushClientOutputEvent_1_0 e, XByteBuffer output) {
		// Writes throttle as one unsigned byte, matching readBody's single CARD8 read, so a value
		// from 0 to 255 survives a round trip.
		output.putCARD8asInt(e.throttle);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_1_0 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Throttle travels through the compressed stream as an XBoolean enum, so encode must use
		// the same enum class or the decoder gets out of step.
		int throttle = buffer.decodeENUMasInt(XBoolean.class);
		// The index comes from clientCache.index, so a client state must be supplied; sendEvent
		// and sequenceNumber are not used.
		PseudoRawFlushClientOutputEvent_1_0 event = new PseudoRawFlushClientOutputEvent_1_0(clientCache.index, throttle);
		return new PseudoFlushClientOutputEventEnvelope_1_0(event, protocolOffset);			
	}
	
	public static void encode(PseudoRawFlushClientOutputEvent_1_0 e, ForwarderClientState clientCache, XEncodeBuffer output) {
		output.encodeENUMasInt(e.throttle, XBoolean.class);
	}
		
	
	public PseudoFlushClientOutputEventEnvelope_1_0(PseudoRawFlushClientOutputEvent_1_0 response, int protocolOffset) {
		super(response, protocolOffset);
	}
	

	/**
	 * Kept in step with the factory; changing one without the other would make size and header
	 * handling disagree.
	 */
	@Override public boolean hasSequenceNumber() { return false; }
	@Override public int getFixedSize() { return 2; }
	
	/**
	 * getSize reports 2 while writeBody reserves only 1 byte, so the size counts one byte that
	 * this class does not write.
	 */
	@Override public int getSize() {
		return 2;
	}
	
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the one body byte; adding a field means raising this count together
		// with the sizes above.
		XByteBuffer out = output.need(1);
		writeBody(response, out);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer output) {
		// requestCache is not used; only the throttle is encoded.
		encode(response, clientCache, output);
	}
}
