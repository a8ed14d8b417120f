/*
 * Wraps an XInput device-state-notify event so it can move between the raw X wire format and the
 * compressed stream. readBody and writeBody handle the 28 body bytes of the 32-byte event. decode
 * and encode carry the same fields through the compression buffers, and both must follow one fixed
 * field order. The static factory lets generic event handling reach these routines by event code,
 * and the instance methods pass the wrapped event to the static writers.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceStateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceStateNotifyEventEnvelope extends XEventEnvelope<RawXInputDeviceStateNotifyEvent> {
	
	/**
	 * Builds the raw event from field values already known and wraps it with the server index; no
	 * buffer is read.
	 */
	public static XInputDeviceStateNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber,
		byte		id,
		RawTIMESTAMP		time,
		int		numKeys,
		int		numButtons,
		int		numValuators,
		int		mode,
		byte[]		firstkeys,
		byte[]		firstbuttons,
		int[]		firstvaluators) {
		
		RawXInputDeviceStateNotifyEvent response = new RawXInputDeviceStateNotifyEvent(clientIndex, sendEvent, sequenceNumber,
		id,
		time,
		numKeys,
		numButtons,
		numValuators,
		mode,
		firstkeys,
		firstbuttons,
		firstvaluators);
		
		return new XInputDeviceStateNotifyEventEnvelope(response,serverIndex);
	}

	
	
    /**
     * Reads the body in wire order: a 4-byte time, four single-byte counts and mode, 4 key bytes,
     * 4 button bytes and three 4-byte valuators. That is 4+4+4+4+12 = 28 bytes, the same 28 that
     * writeBody reserves.
     */
    public static XInputDeviceStateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte type,
        long sequenceNumber, XByteBuffer buffer) {
        
    	// the device id travels in the header's detail byte
    	byte id = type;
    	
    	    RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
    	    int numKeys = buffer.getCARD8asInt();
    	    int numButtons = buffer.getCARD8asInt();
    	    int numValuators = buffer.getCARD8asInt();
    	    int mode = buffer.getCARD8asInt();
    	    // The key, button and valuator lists always get 4, 4 and 3 entries here, whatever
    	    // numKeys, numButtons and numValuators hold.
    	    byte[] firstkeys = new byte[4];
    	    buffer.getLISTofCARD8asByte(firstkeys);
    	    byte[] firstbuttons = new byte[4];
    	    buffer.getLISTofCARD8asByte(firstbuttons);
    	    int[] firstvaluators = new int[3];
    	    buffer.getLISTofCARD32asInt(firstvaluators);

        RawXInputDeviceStateNotifyEvent response = new RawXInputDeviceStateNotifyEvent(clientIndex, sendEvent, sequenceNumber,
                    id,
                    time,
                    numKeys,
                    numButtons,
                    numValuators,
                    mode,
                    firstkeys,
                    firstbuttons,
                    firstvaluators);
		
        return new XInputDeviceStateNotifyEventEnvelope(response,serverIndex);
    }

    /**
     * Writes the fields in exactly the order readBody reads them. The device id is not written
     * here; it belongs to the header byte that readBody takes it from.
     */
    public static void writeBody(RawXInputDeviceStateNotifyEvent response, XByteBuffer buffer) {
            buffer.putCARD32asInt(response.time.value);
            buffer.putCARD8asInt(response.numKeys);
            buffer.putCARD8asInt(response.numButtons);
            buffer.putCARD8asInt(response.numValuators);
            buffer.putCARD8asInt(response.mode);
            buffer.putLISTofCARD8asByte(response.firstkeys);
            buffer.putLISTofCARD8asByte(response.firstbuttons);
            buffer.putLISTofCARD32asInt(response.firstvaluators);
    }

    /**
     * Unlike readBody, the device id is decoded from the stream as the first field. The client
     * index comes from clientCache.index rather than from a parameter.
     */
    public static XInputDeviceStateNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
        ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        
        	byte id = decodeBuffer.decodeCARD8asByte();
        	// Time is coded against the timestampCache held in commonCache, so decode and encode
        	// must use it at matching points to stay in step.
        	RawTIMESTAMP time = new RawTIMESTAMP(decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
        	int numKeys = decodeBuffer.decodeCARD8asInt();
        	int numButtons = decodeBuffer.decodeCARD8asInt();
        	int numValuators = decodeBuffer.decodeCARD8asInt();
        	int mode = decodeBuffer.decodeCARD8asInt();
        	byte[] firstkeys = decodeBuffer.decodeLISTofCARD8asByte(4);
        	byte[] firstbuttons = decodeBuffer.decodeLISTofCARD8asByte(4);
        	int[] firstvaluators = decodeBuffer.decodeLISTofCARD32asInt(3);

    	 RawXInputDeviceStateNotifyEvent response = new RawXInputDeviceStateNotifyEvent(clientCache.index, sendEvent, sequenceNumber,
                 id,
                 time,
                 numKeys,
                 numButtons,
                 numValuators,
                 mode,
                 firstkeys,
                 firstbuttons,
                 firstvaluators);

        return new XInputDeviceStateNotifyEventEnvelope(response, serverIndex);
    }

    /**
     * Must emit the fields in exactly the order decode reads them, with id first. Moving or
     * dropping one call shifts every later field on the decoding side.
     */
    public static void encode (RawXInputDeviceStateNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer) {
        
        	encodeBuffer.encodeCARD8asByte(response.id);
        	encodeBuffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        	encodeBuffer.encodeCARD8asInt(response.numKeys);
        	encodeBuffer.encodeCARD8asInt(response.numButtons);
        	encodeBuffer.encodeCARD8asInt(response.numValuators);
        	encodeBuffer.encodeCARD8asInt(response.mode);
        	encodeBuffer.encodeLISTofCARD8asByte(response.firstkeys);
        	encodeBuffer.encodeLISTofCARD8asByte(response.firstbuttons);
        	encodeBuffer.encodeLISTofCARD32asInt(response.firstvaluators);

    }

    /**
     * Lets generic code reach these routines by event code. Its readBody passes the header type
     * byte through, and that byte becomes the device id.
     */
    public static final IEventFactory<RawXInputDeviceStateNotifyEvent> factory = new IEventFactory<RawXInputDeviceStateNotifyEvent>() {
        
        public EventCode getEventCode() {
            return EventCode.XI_DeviceStateNotify;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // 32 covers the whole event: the 28 body bytes plus 4 leading bytes that this class never
        // writes.
        public int getFixedSize() {
            return 32;
        }

        public XInputDeviceStateNotifyEventEnvelope create(int serverIndex, RawXInputDeviceStateNotifyEvent response) {
            return new XInputDeviceStateNotifyEventEnvelope(response, serverIndex);
        }
        
        public XInputDeviceStateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte type,
                long sequenceNumber, XByteBuffer buffer) {
        	
        	return XInputDeviceStateNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, type,
        			sequenceNumber, buffer);
        }
        
        public XInputDeviceStateNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, 
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            
            return XInputDeviceStateNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
            
        }
 
    };
    
    
    public XInputDeviceStateNotifyEventEnvelope(RawXInputDeviceStateNotifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	public int getFixedSize() {
		return 32;
	}

	public int getSize() {
		return 32;
	}

	public void writeBody(OutputBuffer<XByteBuffer> byteBufferOutputBuffer) {
		// Reserves only the 28 body bytes; the 4 leading bytes of the 32-byte event are not
		// written by this method.
		XByteBuffer buffer = byteBufferOutputBuffer.need(28);
		writeBody(this.response, buffer);
	    }

	/**
	 * The queue entry is not used; encoding depends only on the event and the client's caches.
	 */
	public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, clientCache, encoder);
	}

}
