/*
 * Wraps an XInput proximity-in event so it can move between the raw X wire format and the
 * compressed stream. Raw reading and writing cover the 28 body bytes: the time, the root window,
 * the pointer location (event and child windows, four coordinates and a mask), then the
 * same-screen and device id bytes. The compressed path codes the time against the timestamp cache,
 * and each window against the window cache behind a one-bit width flag. Each coordinate and the
 * mask use their own named short cache, so encode and decode must run field for field in the same
 * order.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputProximityInEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputProximityInEventEnvelope extends XEventEnvelope<RawXInputProximityInEvent> {
	
	/**
	 * Builds the raw event from the given parts and wraps it. data must already hold the event and
	 * child windows and the pointer fields.
	 */
	public static XInputProximityInEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber,
		RawTIMESTAMP		time,
		RawWINDOW		root,
		RawPOINTERLOCATION		data,
		int		sameScreen,
		byte		id) {
		
		RawXInputProximityInEvent response = new RawXInputProximityInEvent(clientIndex, sendEvent, sequenceNumber,
		time,
		root,
		data,
		sameScreen,
		id);
		
		return new XInputProximityInEventEnvelope(response,serverIndex);
	}

	
	
    /**
     * Reads 4*4 + 4*2 + 2 + 1 + 1 = 28 bytes. The event and child windows and the pointer fields
     * are gathered into one RawPOINTERLOCATION, while root stays a separate field.
     */
    public static XInputProximityInEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent,
            long sequenceNumber, XByteBuffer buffer) {
                    
            
            RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
            RawWINDOW root = new RawWINDOW(buffer.getCARD32asInt());
            RawWINDOW event = new RawWINDOW(buffer.getCARD32asInt());
            RawWINDOW child = new RawWINDOW(buffer.getCARD32asInt());
            int rootX = buffer.getINT16asInt();
            int rootY = buffer.getINT16asInt();
            int winX = buffer.getINT16asInt();
            int winY = buffer.getINT16asInt();
            int mask = buffer.getCARD16();
            RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child,
                            rootX, rootY, winX, winY, mask);
            int sameScreen = buffer.getCARD8asInt();
            byte id = buffer.getCARD8asByte();

    RawXInputProximityInEvent response = new RawXInputProximityInEvent(clientIndex, sendEvent, sequenceNumber,
            time,
            root,
            data,
            sameScreen,
            id);
    
    return new XInputProximityInEventEnvelope(response,serverIndex);
    }

    /**
     * Writes the fields in readBody's order, taking the event, child, coordinates and mask back
     * out of data.
     */
    public static void writeBody(RawXInputProximityInEvent response, XByteBuffer buffer) {
            buffer.putCARD32asInt(response.time.value);
            buffer.putCARD32asInt(response.root.xid);
            buffer.putCARD32asInt(response.data.event.xid);
            buffer.putCARD32asInt(response.data.child.xid);
            buffer.putINT16asInt(response.data.rootX);
            buffer.putINT16asInt(response.data.rootY);
            buffer.putINT16asInt(response.data.winX);
            buffer.putINT16asInt(response.data.winY);
            buffer.putCARD16(response.data.mask);
            buffer.putCARD8asInt(response.sameScreen);
            buffer.putCARD8asByte(response.id);
    }

    /**
     * Reads the fields in encode's order. The client index comes from clientCache.index.
     */
    public static XInputProximityInEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
        ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        
        	RawTIMESTAMP time = new RawTIMESTAMP(decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
        	// One flag bit chooses the width of each window id: 1 means a full 32-bit value and 0
        	// means 29 bits, and both are coded against the same windowCache. Root, event and
        	// child are read in that order, matching encode.
        	RawWINDOW root = new RawWINDOW(decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        	RawWINDOW event = new RawWINDOW(decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        	RawWINDOW child = new RawWINDOW(decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        	// Each coordinate and the mask use a short cache looked up by string name. The names
        	// must match encode's exactly, or the two sides consult different caches.
        	int rootX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.rootX", 8), 16);
        	int rootY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.rootY", 8), 16);
        	int winX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.winX", 8), 16);
        	int winY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.winY", 8), 16);
        	int mask = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.mask", 8), 16);
        	RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        	// sameScreen is coded as an XBoolean enum value rather than as a raw byte.
        	int sameScreen = decodeBuffer.decodeENUMasInt(XBoolean.class);
        	byte id = decodeBuffer.decodeCARD8asByte();

    	 RawXInputProximityInEvent response = new RawXInputProximityInEvent(clientCache.index, sendEvent, sequenceNumber,
                 time,
                 root,
                 data,
                 sameScreen,
                 id);

        return new XInputProximityInEventEnvelope(response, serverIndex);
    }

    public static void encode (RawXInputProximityInEvent response, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer) {
        
        	// The time uses the timestampCache in commonCache, the same cache the
        	// device-state-notify envelope uses for its time.
        	encodeBuffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        	// a one-bit flag marks window ids whose top three bits are set and so need all 32 bits
        	if((response.root.xid & 0xE0000000) != 0) {
        	encodeBuffer.writeLowOrderNBits(1, 1);
        	encodeBuffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
        	} else {
        	encodeBuffer.writeLowOrderNBits(0, 1);
        	encodeBuffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
        	}
        	// The same test and flag are applied to the event window and then to the child window,
        	// the order in which decode reads them.
        	if((response.data.event.xid & 0xE0000000) != 0) {
        	encodeBuffer.writeLowOrderNBits(1, 1);
        	encodeBuffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
        	} else {
        	encodeBuffer.writeLowOrderNBits(0, 1);
        	encodeBuffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);
        	}
        	if((response.data.child.xid & 0xE0000000) != 0) {
        	encodeBuffer.writeLowOrderNBits(1, 1);
        	encodeBuffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
        	} else {
        	encodeBuffer.writeLowOrderNBits(0, 1);
        	encodeBuffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);
        	}
        	// These cache names repeat those in decode; renaming one side alone breaks the stream.
        	encodeBuffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.rootX", 8), 16);
        	encodeBuffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.rootY", 8), 16);
        	encodeBuffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.winX", 8), 16);
        	encodeBuffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.winY", 8), 16);
        	encodeBuffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawXInputProximityInEvent.data.mask", 8), 16);
        	// Must use the same enum class as decode, so that both sides map sameScreen to the
        	// same code.
        	encodeBuffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
        	encodeBuffer.encodeCARD8asByte(response.id);

    }

    public static final IEventFactory<RawXInputProximityInEvent> factory = new IEventFactory<RawXInputProximityInEvent>() {
        
        public EventCode getEventCode() {
            return EventCode.XI_ProximityIn;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public int getFixedSize() {
            return 32;
        }

        public XInputProximityInEventEnvelope create(int serverIndex, RawXInputProximityInEvent response) {
            return new XInputProximityInEventEnvelope(response, serverIndex);
        }
        
        public XInputProximityInEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte type,
                long sequenceNumber, XByteBuffer buffer) {
        	
        	// The header type byte is not passed on; the device id is read from the last body byte
        	// instead.
        	return XInputProximityInEventEnvelope.readBody(serverIndex, clientIndex, sendEvent,
        			sequenceNumber, buffer);
        }
        
        public XInputProximityInEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, 
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            
            return XInputProximityInEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
            
        }
 
    };
    
    
    public XInputProximityInEventEnvelope(RawXInputProximityInEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	public int getFixedSize() {
		return 32;
	}

	public int getSize() {
		return 32;
	}

	public void writeBody(OutputBuffer<XByteBuffer> byteBufferOutputBuffer) {
		// Reserves the 28 body bytes, which is the 32-byte event minus its 4 leading bytes.
		XByteBuffer buffer = byteBufferOutputBuffer.need(28);
		writeBody(this.response, buffer);
	    }

	/**
	 * The queue entry is not used; everything needed comes from the event and clientCache.
	 */
	public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, clientCache, encoder);
	}

}
