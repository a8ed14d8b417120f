/*
 * Builds, serializes and compresses a latency-result pseudo event whose only field is a 64-bit
 * value, nanosSent. The static factory wraps incoming data in new envelopes, reading from either a
 * plain XByteBuffer or a compressed XDecodeBuffer. The instance writeBody and encode send the
 * wrapped event back out through the static writers. Both formats carry the single INT64 and
 * nothing else.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawLatencyResultEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * X Protocol and Pseudo X Protocol Event Envelope.
 */
public final class PseudoLatencyResultEventEnvelope extends XEventEnvelope<PseudoRawLatencyResultEvent>{
	public static final IEventFactory<PseudoRawLatencyResultEvent> factory = new IEventFactory<PseudoRawLatencyResultEvent>(){
		// Event factory fields
		@Override
		public EventCode getEventCode(){
			return EventCode.LatencyResult;
		}
		@Override
		public boolean hasSequenceNumber(){
			return false;
		}
		@Override
		public int getFixedSize(){
			// Nine bytes in total, of which the body is the 8-byte INT64 that writeBody requests;
			// this must stay equal to the instance getFixedSize and getSize.
			return 9;
		}
		// Event creation
		@Override
		public PseudoLatencyResultEventEnvelope create(int serverIndex, PseudoRawLatencyResultEvent event){
			return new PseudoLatencyResultEventEnvelope(event, serverIndex);
		}
		@Override
		public PseudoLatencyResultEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer){
			// Only serverIndex and the body buffer are used; the other header arguments are
			// dropped.
			return PseudoLatencyResultEventEnvelope.readBody(serverIndex, buffer);
		}
		@Override
		public PseudoLatencyResultEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
			return PseudoLatencyResultEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
		}
	};
	
	// Event creation
	public static PseudoLatencyResultEventEnvelope create(int serverIndex, long nanosSent){
		PseudoRawLatencyResultEvent event = new PseudoRawLatencyResultEvent(nanosSent);
		return new PseudoLatencyResultEventEnvelope(event, serverIndex);
	}
	
	// Read/Write Body
	public static PseudoLatencyResultEventEnvelope readBody(int serverIndex, XByteBuffer buffer){
		// Reads the 8-byte signed value exactly as writeBody puts it; no other body bytes follow.
		long nanosSent = buffer.getINT64();
		PseudoRawLatencyResultEvent event = new PseudoRawLatencyResultEvent(nanosSent);
		return new PseudoLatencyResultEventEnvelope(event, serverIndex);
	}
	public static void writeBody(PseudoRawLatencyResultEvent event, XByteBuffer buffer) {
		buffer.putINT64(event.nanosSent);
	}
	
	// Encode/Decode
	public static PseudoLatencyResultEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
		// Uses the compressor's INT64 coding, which must pair with encodeINT64 in encode for the
		// stream to stay aligned.
		long nanosSent = decodeBuffer.decodeINT64();
		PseudoRawLatencyResultEvent event = new PseudoRawLatencyResultEvent(nanosSent);
		return new PseudoLatencyResultEventEnvelope(event, serverIndex);
	}
	public static void encode(PseudoRawLatencyResultEvent event, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encodeBuffer.encodeINT64(event.nanosSent);
	}

	// Constructor
	public PseudoLatencyResultEventEnvelope(PseudoRawLatencyResultEvent event, int serverIndex){
		super(event, serverIndex);
	}
	// Event properties
	@Override
	public boolean hasSequenceNumber(){
		return false;
	}
	@Override
	public int getFixedSize(){
		return 9;
	}
	@Override
	public int getSize(){
		// A constant, since the event has one fixed-width field.
		return 9;
	}
	// Write event
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> receivingBuffer){
		// Requests 8 bytes, the getSize value of 9 minus the 1 byte outside the body.
		XByteBuffer buffer = receivingBuffer.need(8);
		// Body
		writeBody(response, buffer);
	}
	// Encode event
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encode(response, clientCache, encodeBuffer);		
	}
}
