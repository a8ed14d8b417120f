/*
 * Builds, serializes and compresses a raw key-release pseudo event with the same four fields as
 * the key-press form: key code, device ID, root window ID and a 32-bit modifier word. The factory
 * turns incoming plain or compressed bytes into a PseudoRawKeyReleaseEvent wrapped in a new
 * envelope. The instance writeBody and encode hand the wrapped event to the static writers. The
 * plain body is always 10 bytes. The compressed body prefixes the window ID with one flag bit that
 * picks a 29- or 32-bit coding against the window cache in the client state's response cache.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * X Protocol and Pseudo X Protocol Event Envelope.
 */
public final class PseudoKeyReleaseEventEnvelope extends XEventEnvelope<PseudoRawKeyReleaseEvent>{
	public static final IEventFactory<PseudoRawKeyReleaseEvent> factory = new IEventFactory<PseudoRawKeyReleaseEvent>(){
		// Event factory fields
		@Override
		public EventCode getEventCode(){
			return EventCode.RawKeyRelease;
		}
		@Override
		public boolean hasSequenceNumber(){
			return false;
		}
		@Override
		public int getFixedSize(){
			// Agrees with the instance getFixedSize and getSize; 10 of these 11 bytes are the body
			// requested by writeBody.
			return 11;
		}
		// Event creation
		@Override
		public PseudoKeyReleaseEventEnvelope create(int serverIndex, PseudoRawKeyReleaseEvent event){
			return new PseudoKeyReleaseEventEnvelope(event, serverIndex);
		}
		@Override
		public PseudoKeyReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer){
			// Only serverIndex and the body buffer are used; clientIndex, sendEvent, detail and
			// sequenceNumber are dropped.
			return PseudoKeyReleaseEventEnvelope.readBody(serverIndex, buffer);
		}
		@Override
		public PseudoKeyReleaseEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
			return PseudoKeyReleaseEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
		}
	};
	
	// Event creation
	public static PseudoKeyReleaseEventEnvelope create(int serverIndex, short keyCode, byte deviceID, RawWINDOW root, int swingModifiers){
		PseudoRawKeyReleaseEvent event = new PseudoRawKeyReleaseEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyReleaseEventEnvelope(event, serverIndex);
	}
	
	// Read/Write Body
	public static PseudoKeyReleaseEventEnvelope readBody(int serverIndex, XByteBuffer buffer){
		// Field order is keyCode, deviceID, window ID, modifiers, and it must match writeBody byte
		// for byte (1 + 1 + 4 + 4 = 10).
		short keyCode = buffer.getCARD8();
		byte deviceID = buffer.getCARD8asByte();
		int xid = buffer.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(xid);
		int swingModifiers = buffer.getCARD32asInt();
		PseudoRawKeyReleaseEvent event = new PseudoRawKeyReleaseEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyReleaseEventEnvelope(event, serverIndex);
	}
	public static void writeBody(PseudoRawKeyReleaseEvent event, XByteBuffer buffer) {
		buffer.putCARD8(event.keyCode);
		buffer.putCARD8asByte(event.deviceID);
		buffer.putCARD32asInt(event.root.xid);
		buffer.putCARD32asInt(event.swingModifiers);
	}
	
	// Encode/Decode
	public static PseudoKeyReleaseEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
		short keyCode = decodeBuffer.decodeCARD8();
		byte deviceID = decodeBuffer.decodeCARD8asByte();
		// WINDOW
		int xid;
		// Reads the one-bit width flag that encode writes before the window ID; the flag and the
		// width passed to the cache decode must stay in step with encode's branches.
		int bit = decodeBuffer.readLowOrderNBits(1);
		if(bit == 1){
			xid = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		}else{
			xid = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW root = new RawWINDOW(xid);
		int swingModifiers = decodeBuffer.decodeCARD32asInt();
		PseudoRawKeyReleaseEvent event = new PseudoRawKeyReleaseEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyReleaseEventEnvelope(event, serverIndex);
	}
	public static void encode(PseudoRawKeyReleaseEvent event, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encodeBuffer.encodeCARD8(event.keyCode);
		encodeBuffer.encodeCARD8asByte(event.deviceID);
		// WINDOW
		if((event.root.xid & 0b11100000000000000000000000000000) != 0){
			encodeBuffer.writeLowOrderNBits(1, 1);
			encodeBuffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 32);
		}else{
			encodeBuffer.writeLowOrderNBits(0, 1);
			encodeBuffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 29);
		}
		// The modifier word is coded last and without a cache, mirroring the plain
		// decodeCARD32asInt call in decode.
		encodeBuffer.encodeCARD32asInt(event.swingModifiers);
	}

	// Constructor
	public PseudoKeyReleaseEventEnvelope(PseudoRawKeyReleaseEvent event, int serverIndex){
		super(event, serverIndex);
	}
	// Event properties
	@Override
	public boolean hasSequenceNumber(){
		return false;
	}
	@Override
	public int getFixedSize(){
		return 11;
	}
	@Override
	public int getSize(){
		// This is fixed because every field has a fixed width, unlike the grab-server event, whose
		// size depends on its list.
		return 11;
	}
	// Write event
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> receivingBuffer){
		// Requests the 10 body bytes written by the static writeBody: 1 + 1 + 4 + 4.
		XByteBuffer buffer = receivingBuffer.need(10);
		// Body
		writeBody(response, buffer);
	}
	// Encode event
	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
		encode(response, clientCache, encodeBuffer);		
	}
}
