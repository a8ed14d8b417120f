/*
 * Builds, serializes and compresses a GrabServer pseudo event whose body is a one-byte count
 * followed by that many 32-bit client values. The static factory lets generic code create
 * envelopes, read them from a plain XByteBuffer, or decode them from a compressed XDecodeBuffer,
 * and each path produces a new envelope holding a PseudoRawGrabServerEvent. The instance overrides
 * pass the wrapped event to the static writeBody and encode. Each format therefore has one reader
 * and one writer, and both must keep the same field order: count first, then the list.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawGrabServerEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * X Protocol and Pseudo X Protocol Event Envelope.
 */
public final class PseudoGrabServerEventEnvelope extends XEventEnvelope<PseudoRawGrabServerEvent>{
	/**
	 * Factory for this event type; it reports no sequence number and a fixed size of 0, whereas
	 * the instance getSize grows with the client list.
	 */
	public static final IEventFactory<PseudoRawGrabServerEvent> factory = new IEventFactory<PseudoRawGrabServerEvent>(){
		// Event factory fields
		public EventCode getEventCode(){
			return EventCode.GrabServer;
		}
		public boolean hasSequenceNumber(){
			return false;
		}
		public int getFixedSize(){
			return 0;
		}
		// Event creation
		public PseudoGrabServerEventEnvelope create(int serverIndex, PseudoRawGrabServerEvent event){
			return new PseudoGrabServerEventEnvelope(event, serverIndex);
		}
		public PseudoGrabServerEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer){
			// The header arguments clientIndex, sendEvent, detail and sequenceNumber are ignored;
			// only the body bytes in buffer are read.
			return PseudoGrabServerEventEnvelope.readBody(serverIndex, buffer);
		}
		public PseudoGrabServerEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
			return PseudoGrabServerEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
		}
	};
	
	// Event size
	public static int getSize(PseudoRawGrabServerEvent event){
		// Six bytes plus four per client value, where one of the six is the count byte and the
		// other five lie outside the body that writeBody fills. Example: 3 clients give 6 + 12 =
		// 18.
		int size = 6;
		size += 4 * event.listenToTheseClients.length;
		return size;
	}

	// Event creation
	public static PseudoGrabServerEventEnvelope create(int serverIndex, int length, int[] listenToTheseClients){
		PseudoRawGrabServerEvent event = new PseudoRawGrabServerEvent(length, listenToTheseClients);
		return new PseudoGrabServerEventEnvelope(event, serverIndex);
	}
	
	// Read/Write Body
	public static PseudoGrabServerEventEnvelope readBody(int serverIndex, XByteBuffer buffer){
		// The CARD8 count sizes the array before the list is filled, so a count of 0 gives an
		// empty list.
		int length = buffer.getCARD8asInt();
		int[] listenToTheseClients = new int[length];
		buffer.getLISTofCARD32asInt(listenToTheseClients);
		PseudoRawGrabServerEvent event = new PseudoRawGrabServerEvent(length, listenToTheseClients);
		return new PseudoGrabServerEventEnvelope(event, serverIndex);
	}
	public static void writeBody(PseudoRawGrabServerEvent event, XByteBuffer buffer){
		// The count goes first because both readBody and decode need it before they can read the
		// list.
		buffer.putCARD8asInt(event.length);
		buffer.putLISTofCARD32asInt(event.listenToTheseClients);
	}
	
	// Encode/Decode
	public static PseudoGrabServerEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
		// The count must be decoded before the list, because decodeLISTofCARD32asInt takes it to
		// know how many values to read; this mirrors the order in encode.
		int length = decodeBuffer.decodeCARD8asInt();
		int[] listenToTheseClients = decodeBuffer.decodeLISTofCARD32asInt(length);
		PseudoRawGrabServerEvent event = new PseudoRawGrabServerEvent(length, listenToTheseClients);
		return new PseudoGrabServerEventEnvelope(event, serverIndex);
	}
	public static void encode(PseudoRawGrabServerEvent event, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encodeBuffer.encodeCARD8asInt(event.length);
		encodeBuffer.encodeLISTofCARD32asInt(event.listenToTheseClients);
	}
	
	// Constructor
	public PseudoGrabServerEventEnvelope(PseudoRawGrabServerEvent event, int serverIndex){
		super(event, serverIndex);
	}
	// Event properties
	@Override
	public boolean hasSequenceNumber(){
		return false;
	}
	@Override
	public int getFixedSize(){
		return 0;
	}
	@Override
	public int getSize(){
		return getSize(response);
	}
	// Write event
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> receivingBuffer){
		// Subtracting 5 leaves only the body. With 3 clients, 18 - 5 = 13 bytes: 1 count byte plus
		// 3 × 4 list bytes, exactly what the static writeBody puts.
		int bodySize = getSize(response) - 5;
		XByteBuffer buffer = receivingBuffer.need(bodySize);
		// Body
		writeBody(response, buffer);
	}
	// Encode event
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encode(response, clientCache, encodeBuffer);
	}
}
