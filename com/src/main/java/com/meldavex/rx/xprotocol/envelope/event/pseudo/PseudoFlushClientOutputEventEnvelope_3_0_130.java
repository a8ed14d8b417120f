/*
 * Wraps the 3.0.130 form of the flush-client-output pseudo event, which carries a client index, a
 * sequence number and two flag values, throttle and sync, in an event envelope. In the byte path
 * the two flags are two unsigned bytes in the fixed order throttle then sync. In the compressed
 * path they are two XBoolean enum values in that same order. The static factory sends incoming
 * data to readBody or decode. The instance writeBody and encode pass the inherited response to the
 * static writers. Every reader and writer must keep that order, or sync and throttle are swapped
 * on arrival.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawFlushClientOutputEvent_3_0_130;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoFlushClientOutputEventEnvelope_3_0_130 extends XEventEnvelope<PseudoRawFlushClientOutputEvent_3_0_130> {
	/**
	 * Factory reports a sequence number and fixed size 6, one more than the 1_1 form, matching the
	 * extra sync byte. readBody keeps serverIndex and sequenceNumber and drops sendEvent and
	 * detail.
	 */
	public static final IEventFactory<PseudoRawFlushClientOutputEvent_3_0_130> factory = new IEventFactory<PseudoRawFlushClientOutputEvent_3_0_130>() {
		@Override public EventCode getEventCode() { return EventCode.FlushClientOutput; }
		@Override public boolean hasSequenceNumber() { return true; }
		@Override public int getFixedSize() { return 6; }		
		@Override
		public PseudoFlushClientOutputEventEnvelope_3_0_130 create(int protocolOffset, PseudoRawFlushClientOutputEvent_3_0_130 event) {
			return new PseudoFlushClientOutputEventEnvelope_3_0_130(event, protocolOffset);
		}
		@Override
		public PseudoFlushClientOutputEventEnvelope_3_0_130 readBody(int protocolOffset, int serverIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_3_0_130.readBody(protocolOffset, serverIndex, sequenceNumber, buffer);
		}
		@Override public PseudoFlushClientOutputEventEnvelope_3_0_130 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return PseudoFlushClientOutputEventEnvelope_3_0_130.decode(protocolOffset, sendEvent, sequenceNumber, clientCache, buffer);
		}		
	};

	/**
	 * Takes both flags plus the caller's sequence number; nothing here checks that throttle or
	 * sync fit in a byte.
	 */
	public static PseudoFlushClientOutputEventEnvelope_3_0_130 create(int protocolOffset, int index, long sequenceNumber, int throttle, int sync) {
		PseudoRawFlushClientOutputEvent_3_0_130 event = new PseudoRawFlushClientOutputEvent_3_0_130(index, sequenceNumber, throttle, sync);
		return new PseudoFlushClientOutputEventEnvelope_3_0_130(event, protocolOffset);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_3_0_130 readBody(int protocolOffset, int index, long sequenceNumber, XByteBuffer buffer) {
		// Throttle is read first and sync second. Each is one unsigned byte in 0..255, and
		// writeBody writes them in the same order.
		int throttle = buffer.getCARD8asInt();
		int sync = buffer.getCARD8asInt();
		PseudoRawFlushClientOutputEvent_3_0_130 event = new PseudoRawFlushClientOutputEvent_3_0_130(index, sequenceNumber, throttle, sync);
		return new PseudoFlushClientOutputEventEnvelope_3_0_130(event, protocolOffset);			
	}

	/**
	 * Writes the two bytes in the order readBody expects. Swapping these lines would silently swap
	 * the flags for any reader.
	 */
	public static void writeBody(PseudoRawFlushClientOutputEvent_3_0_130 e, XByteBuffer output) {
		output.putCARD8asInt(e.throttle);
		output.putCARD8asInt(e.sync);
	}
	
	public static PseudoFlushClientOutputEventEnvelope_3_0_130 decode(int protocolOffset, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Both flags are decoded as XBoolean enums, throttle first. encode must use the same class
		// and order, or later fields in the compressed stream go out of step.
		int throttle = buffer.decodeENUMasInt(XBoolean.class);
		int sync = buffer.decodeENUMasInt(XBoolean.class);
		// The index comes from the client state and the sequence number from the argument; only
		// the two flags are in the compressed body.
		PseudoRawFlushClientOutputEvent_3_0_130 event = new PseudoRawFlushClientOutputEvent_3_0_130(clientCache.index, sequenceNumber, throttle, sync);
		return new PseudoFlushClientOutputEventEnvelope_3_0_130(event, protocolOffset);			
	}
	
	public static void encode(PseudoRawFlushClientOutputEvent_3_0_130 e, ForwarderClientState clientCache, XEncodeBuffer output) {
		output.encodeENUMasInt(e.throttle, XBoolean.class);
		output.encodeENUMasInt(e.sync, XBoolean.class);
	}
		
	
	public PseudoFlushClientOutputEventEnvelope_3_0_130(PseudoRawFlushClientOutputEvent_3_0_130 response, int protocolOffset) {
		super(response, protocolOffset);
	}

	/**
	 * Size 6 is constant; writeBody reserves 2 bytes of it, and the remaining counted bytes are
	 * not written by this class.
	 */
	@Override public int getFixedSize() { return 6; }
	@Override public int getSize() { return 6; }
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the two flag bytes written by the static writeBody; this count must
		// change together with that method.
		XByteBuffer out = output.need(2);
		writeBody(response, out);
	}
	
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer output) {
		// requestCache is not used; only throttle and sync are encoded.
		encode(response, clientCache, output);
	}
}
