/*
 * Wraps an XInput device-valuator event so it can move between the raw X wire format and the
 * compressed stream. The 28-byte body holds a 16-bit mask, two signed byte counts and six 32-bit
 * valuators. readBody and writeBody handle that body in raw form, while decode and encode handle
 * it in compressed form without any cache. The static factory exposes these routines by event
 * code.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceValuatorEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceValuatorEventEnvelope extends XEventEnvelope<RawXInputDeviceValuatorEvent> {
	
	/**
	 * Builds the raw event from the given values and wraps it with the server index, without
	 * touching any buffer.
	 */
	public static XInputDeviceValuatorEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber,
	        
				int     		mask,
				int     		nvaluators,
				int     		firstValuator,
				int[]     		valuators) {
		
		RawXInputDeviceValuatorEvent response = new RawXInputDeviceValuatorEvent(clientIndex, sendEvent, sequenceNumber,
				mask,
				nvaluators,
				firstValuator,
				valuators);
		
		return new XInputDeviceValuatorEventEnvelope(response,serverIndex);
	}

	
	
    /**
     * Reads 2 + 1 + 1 + 6*4 = 28 body bytes. nvaluators and firstValuator are read as signed
     * bytes.
     */
    public static XInputDeviceValuatorEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent,
        long sequenceNumber, XByteBuffer buffer) {
        
    	    int mask = buffer.getCARD16();
    	    int nvaluators = buffer.getINT8asInt();
    	    int firstValuator = buffer.getINT8asInt();
    	    // Six valuators are always read, even when nvaluators is smaller, so the body length
    	    // stays fixed at 28 bytes.
    	    int[] valuators = new int[6];
    	    buffer.getLISTofINT32(valuators);

        RawXInputDeviceValuatorEvent response = new RawXInputDeviceValuatorEvent(clientIndex, sendEvent, sequenceNumber,
                    mask,
                    nvaluators,
                    firstValuator,
                    valuators);
		
        return new XInputDeviceValuatorEventEnvelope(response,serverIndex);
    }

    /**
     * Writes the four fields in readBody's order. The valuators array is written whole, so only a
     * six-entry array fills the 28 bytes exactly.
     */
    public static void writeBody(RawXInputDeviceValuatorEvent response, XByteBuffer buffer) {
            buffer.putCARD16(response.mask);
            buffer.putINT8asInt(response.nvaluators);
            buffer.putINT8asInt(response.firstValuator);
            buffer.putLISTofINT32(response.valuators);
    }

    /**
     * Each field is decoded plainly with no cache, and six valuators are always taken. The client
     * index comes from clientCache.index.
     */
    public static XInputDeviceValuatorEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber,
        ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        
        	int mask = decodeBuffer.decodeCARD16();
        	int nvaluators = decodeBuffer.decodeINT8asInt();
        	int firstValuator = decodeBuffer.decodeINT8asInt();
        	int[] valuators = decodeBuffer.decodeLISTofINT32(6);

    	 RawXInputDeviceValuatorEvent response = new RawXInputDeviceValuatorEvent(clientCache.index, sendEvent, sequenceNumber,
                 mask,
                 nvaluators,
                 firstValuator,
                 valuators);

        return new XInputDeviceValuatorEventEnvelope(response, serverIndex);
    }

    /**
     * Emits the fields in decode's order, so any change here must be made in decode as well.
     * clientCache is not read.
     */
    public static void encode (RawXInputDeviceValuatorEvent response, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer) {
        
        	encodeBuffer.encodeCARD16(response.mask);
        	encodeBuffer.encodeINT8asInt(response.nvaluators);
        	encodeBuffer.encodeINT8asInt(response.firstValuator);
        	encodeBuffer.encodeLISTofINT32(response.valuators);

    }

    public static final IEventFactory<RawXInputDeviceValuatorEvent> factory = new IEventFactory<RawXInputDeviceValuatorEvent>() {
        
        public EventCode getEventCode() {
            return EventCode.XI_DeviceValuator;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public int getFixedSize() {
            return 32;
        }

        public XInputDeviceValuatorEventEnvelope create(int serverIndex, RawXInputDeviceValuatorEvent response) {
            return new XInputDeviceValuatorEventEnvelope(response, serverIndex);
        }
        
        // The header type byte is dropped here, because no field of this event is taken from it.
        public XInputDeviceValuatorEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte type,
                long sequenceNumber, XByteBuffer buffer) {
        	
        	return XInputDeviceValuatorEventEnvelope.readBody(serverIndex, clientIndex, sendEvent,
        			sequenceNumber, buffer);
        }
        
        public XInputDeviceValuatorEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, 
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            
            return XInputDeviceValuatorEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decodeBuffer);
            
        }
 
    };
    
    
    public XInputDeviceValuatorEventEnvelope(RawXInputDeviceValuatorEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	public int getFixedSize() {
		return 32;
	}

	public int getSize() {
		return 32;
	}

	public void writeBody(OutputBuffer<XByteBuffer> byteBufferOutputBuffer) {
		// Reserves the 28 body bytes; the other 4 bytes of the 32-byte event are not written by
		// this method.
		XByteBuffer buffer = byteBufferOutputBuffer.need(28);
		writeBody(this.response, buffer);
	    }

	/**
	 * The queue entry is unused, and the static encode does not read clientCache either.
	 */
	public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, clientCache, encoder);
	}

}
