/*
 * Converts PropertyNotify events between the 32-byte X wire form and a compressed bit stream, and
 * tags each event with the index of the server it came from. The static factory lets generic event
 * code create, read or decode envelopes by event code. readBody and writeBody handle the 28-byte
 * raw body. decode and encode handle the compressed form, using per-client caches held in
 * ForwarderClientState. decode must read the fields in exactly the order encode writes them, or
 * every later field is misread.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawPropertyNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PropertyNotifyEventEnvelope extends XEventEnvelope<RawPropertyNotifyEvent> {
    
    /**
     * Each method forwards to the static helpers below. readBody drops the detail byte, which this
     * event does not use.
     */
    public static final IEventFactory<RawPropertyNotifyEvent> factory = new IEventFactory<RawPropertyNotifyEvent>()
    {

        @Override
        public EventCode getEventCode() {
            return EventCode.PropertyNotify;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            // Whole event length, including the 4 leading bytes that readBody and writeBody do not
            // touch; it must agree with getSize below.
            return 32;
        }

        @Override
        public PropertyNotifyEventEnvelope create(int serverIndex, RawPropertyNotifyEvent event) {
            return new PropertyNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public PropertyNotifyEventEnvelope readBody(int serverIndex,
                int clientIndex, boolean sendEvent, byte detail, long sqn,
                XByteBuffer buffer) {
            return PropertyNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sqn, buffer);
        }

        @Override
        public PropertyNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sqn,
                ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return PropertyNotifyEventEnvelope.decode(serverIndex, sendEvent, sqn, clientCache, buffer);
        }
    };
    
    public static PropertyNotifyEventEnvelope create(int serverIndex,int clientIndex, boolean sendWindowID, long sequence, RawWINDOW windowID,
            RawATOM property, RawTIMESTAMP Time, int State) {
        RawPropertyNotifyEvent response = new RawPropertyNotifyEvent(clientIndex, sendWindowID, sequence, windowID,
                property, Time, State);
        return new PropertyNotifyEventEnvelope(response,serverIndex);
    }
    
    /**
     * Reads the 28 body bytes in wire order: window, property atom and timestamp as CARD32, state
     * as CARD8, then 15 skipped padding bytes, so the buffer ends at the next event (4+4+4+1+15 =
     * 28).
     */
    public static PropertyNotifyEventEnvelope readBody(int serverIndex,int clientIndex, boolean sendWindowID, long sequence, XByteBuffer buffer) {
        RawWINDOW windowID = new RawWINDOW(buffer.getCARD32asInt());
        RawATOM property = new RawATOM(buffer.getCARD32asInt());
        RawTIMESTAMP Time = new RawTIMESTAMP(buffer.getCARD32asInt());
        int State = buffer.getCARD8asInt();
        buffer.skipPAD8(15);
        RawPropertyNotifyEvent response = new RawPropertyNotifyEvent(clientIndex, sendWindowID, sequence, windowID,
                property, Time, State);
        return new PropertyNotifyEventEnvelope(response,serverIndex);
    }
    public static void writeBody(RawPropertyNotifyEvent response, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(response.windowID.xid);
        buffer.putCARD32asInt(response.property.value);
        buffer.putCARD32asInt(response.time.value);
        buffer.putCARD8asInt(response.state);
        buffer.putPAD8(15);        
    }
    
    /**
     * Reverses encode field by field. The client index comes from propState.index rather than from
     * the stream, and no padding is read because encode writes none.
     */
    public static PropertyNotifyEventEnvelope decode(int serverID, boolean sendWindowID, long sequenceNo, ForwarderClientState propState, XDecodeBuffer buffer) {
        RawWINDOW windowID;
        // A flag of 1 means encode found a bit set under 0xE0000000 and sent all 32 bits; 0 means
        // 29 bits were enough.
        int windowcompressed = buffer.readLowOrderNBits(1);
        if (windowcompressed ==  1)
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache,32));
        else 
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache, 29));  
        
        // The cache key and the parameters 0, 7 and 7 must stay identical to those in encode, or
        // the two ends no longer agree on the bit layout.
        RawATOM property = new RawATOM(buffer.decodeCARD32asInt(propState.responseCache.getIntCache("RawPropertyNotifyEvent.property.value", 0, 7), 32, 7));
        RawTIMESTAMP Time = new RawTIMESTAMP(buffer.decodeCARD32asInt(propState.responseCache.commonCache.timestampCache, 32));
        int State = buffer.decodeCARD8asInt();
        
        RawPropertyNotifyEvent response = new RawPropertyNotifyEvent(propState.index, sendWindowID, sequenceNo, windowID,property, Time, State);
        return new PropertyNotifyEventEnvelope(response, serverID);
    }
    
    public static void encode(RawPropertyNotifyEvent response, ForwarderClientState propState, XEncodeBuffer buffer) {
        
        // A leading flag bit tells whether the window ID needs all 32 bits or fits in 29.
        if ( ( response.windowID.xid & 0xE0000000) != 0 ) {
            // Example: xid 0xA0000001 has bits under the mask, so it is sent as flag 1 plus 32
            // bits; xid 0x00400001 has none, so it is sent as flag 0 plus 29 bits, saving 2 bits
            // net.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.windowID.xid, propState.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.windowID.xid,propState.responseCache.windowCache,29);
        }
        
        // Property, timestamp and state follow the window ID in the order decode reads them. The
        // timestamp goes through the timestamp cache reached via commonCache.
        buffer.encodeCARD32asInt(response.property.value,propState.responseCache.getIntCache("RawPropertyNotifyEvent.property.value", 0, 7),32,7);
        buffer.encodeCARD32asInt(response.time.value,propState.responseCache.commonCache.timestampCache,32);
        buffer.encodeCARD8asInt(response.state);
    }
    
    
    public PropertyNotifyEventEnvelope(RawPropertyNotifyEvent response, int serverID) {
        super(response, serverID);
    }
    
    @Override
    public int getFixedSize() {
        // This event has no variable part, so its fixed size is its full 32 bytes.
        return getSize();
    }
    
    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Requests only the 28 body bytes; the first 4 of the 32 reported by getSize are not
        // written here.
        XByteBuffer buffer = outputBuffer.need(28);
        PropertyNotifyEventEnvelope.writeBody(this.response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState forwarderClient, XEncodeBuffer buffer) {
            // The request entry is not used; only the event and this client's caches shape the
            // output.
            PropertyNotifyEventEnvelope.encode(response, forwarderClient, buffer);
    }

}
