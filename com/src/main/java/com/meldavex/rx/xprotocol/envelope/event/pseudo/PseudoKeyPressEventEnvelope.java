/*
 * Builds, serializes and compresses a raw key-press pseudo event carrying a key code, a device ID,
 * a root window ID and a 32-bit modifier word. The factory's readBody and decode feed the static
 * readers, which each build a PseudoRawKeyPressEvent and wrap it in a new envelope. The instance
 * writeBody and encode pass the wrapped event to the static writers. The plain body is a fixed 10
 * bytes, while the compressed form spends one flag bit to shorten the window ID and codes that ID
 * through the window cache held in the client state's response cache.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawKeyPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * X Protocol and Pseudo X Protocol Event Envelope.
 */
public final class PseudoKeyPressEventEnvelope extends XEventEnvelope<PseudoRawKeyPressEvent>{
	public static final IEventFactory<PseudoRawKeyPressEvent> factory = new IEventFactory<PseudoRawKeyPressEvent>(){
		// Event factory fields
		@Override
		public EventCode getEventCode(){
			return EventCode.RawKeyPress;
		}
		@Override
		public boolean hasSequenceNumber(){
			return false;
		}
		@Override
		public int getFixedSize(){
			// Matches the instance getFixedSize and getSize: 11 in total, of which writeBody
			// requests the 10 body bytes.
			return 11;
		}
		// Event creation
		@Override
		public PseudoKeyPressEventEnvelope create(int serverIndex, PseudoRawKeyPressEvent event){
			return new PseudoKeyPressEventEnvelope(event, serverIndex);
		}
		@Override
		public PseudoKeyPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer){
			// Header arguments other than serverIndex are ignored; every field comes from the body
			// bytes.
			return PseudoKeyPressEventEnvelope.readBody(serverIndex, buffer);
		}
		@Override
		public PseudoKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
			return PseudoKeyPressEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
		}
	};
	
	// Event creation
	public static PseudoKeyPressEventEnvelope create(int serverIndex, short keyCode, byte deviceID, RawWINDOW root, int swingModifiers){
		PseudoRawKeyPressEvent event = new PseudoRawKeyPressEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyPressEventEnvelope(event, serverIndex);
	}
	
	// Read/Write Body
	public static PseudoKeyPressEventEnvelope readBody(int serverIndex, XByteBuffer buffer){
		// The plain body is read in this order: keyCode (1 byte), deviceID (1), root window ID
		// (4), modifiers (4), 10 bytes in all.
		short keyCode = buffer.getCARD8();
		byte deviceID = buffer.getCARD8asByte();
		int xid = buffer.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(xid);
		int swingModifiers = buffer.getCARD32asInt();
		PseudoRawKeyPressEvent event = new PseudoRawKeyPressEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyPressEventEnvelope(event, serverIndex);
	}
	public static void writeBody(PseudoRawKeyPressEvent event, XByteBuffer buffer) {
		buffer.putCARD8(event.keyCode);
		buffer.putCARD8asByte(event.deviceID);
		buffer.putCARD32asInt(event.root.xid);
		buffer.putCARD32asInt(event.swingModifiers);
	}
	
	// Encode/Decode
	public static PseudoKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer){
		short keyCode = decodeBuffer.decodeCARD8();
		byte deviceID = decodeBuffer.decodeCARD8asByte();
		// WINDOW
		int xid;
		// The flag bit written by encode chooses the width. A 1 means the ID was coded with all 32
		// bits; a 0 means its top three bits were zero, so only 29 were used.
		int bit = decodeBuffer.readLowOrderNBits(1);
		if(bit == 1){
			xid = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		}else{
			xid = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW root = new RawWINDOW(xid);
		int swingModifiers = decodeBuffer.decodeCARD32asInt();
		PseudoRawKeyPressEvent event = new PseudoRawKeyPressEvent(keyCode, deviceID, root, swingModifiers);
		return new PseudoKeyPressEventEnvelope(event, serverIndex);
	}
	public static void encode(PseudoRawKeyPressEvent event, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer){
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
		// The modifier word comes after the window because decode reads it only once the window ID
		// is done.
		encodeBuffer.encodeCARD32asInt(event.swingModifiers);
	}

	// Constructor
	public PseudoKeyPressEventEnvelope(PseudoRawKeyPressEvent event, int serverIndex){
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
		// This is a constant because every field has a fixed width; the body part is 10 bytes.
		return 11;
	}
	// Write event
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> receivingBuffer){
		// Requests exactly the 10 bytes that the static writeBody fills: two CARD8 values and two
		// CARD32 values.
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
