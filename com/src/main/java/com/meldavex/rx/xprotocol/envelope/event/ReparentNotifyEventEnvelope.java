/*
 * Converts ReparentNotify events between the 32-byte X wire form and a compressed bit stream, and
 * tags each event with its server index. Each event carries three window IDs, a signed x/y
 * position and an override flag. The static factory lets generic code create, read or decode
 * envelopes by event code. readBody and writeBody cover the 28-byte raw body. decode and encode
 * cover the compressed form, where all three window IDs go through one shared window cache in
 * ForwarderClientState and must be handled in the same order at both ends.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawReparentNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ReparentNotifyEventEnvelope extends XEventEnvelope<RawReparentNotifyEvent> {
    
    /**
     * Each method forwards to the static helpers below. readBody ignores the detail byte, and the
     * fixed size of 32 matches getSize.
     */
    public static final IEventFactory<RawReparentNotifyEvent> factory = new IEventFactory<RawReparentNotifyEvent>()
    {

        @Override
        public EventCode getEventCode() {
            return EventCode.ReparentNotify;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public ReparentNotifyEventEnvelope create(int serverIndex, RawReparentNotifyEvent event) {
            return new ReparentNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public ReparentNotifyEventEnvelope readBody(int serverIndex,
                int clientIndex, boolean sendEvent, byte detail, long sqn,
                XByteBuffer buffer) {
            return ReparentNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sqn, buffer);
        }

        @Override
        public ReparentNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sqn, ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return ReparentNotifyEventEnvelope.decode(serverIndex, sendEvent, sqn, clientCache, buffer);
        }
    };
    
    /**
     * The windowID argument is stored as the event's event field, which writeBody and encode later
     * read as the first of the three IDs.
     */
    public static ReparentNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendWindowID, long sequence,
            RawWINDOW windowID, RawWINDOW window, RawWINDOW parent, short x, short y,
            int override) {
        RawReparentNotifyEvent response = new RawReparentNotifyEvent(clientIndex, sendWindowID, sequence, windowID,
                window, parent,x, y, override);
        return new ReparentNotifyEventEnvelope(response,serverIndex);
    }
    
    /**
     * Reads the 28 body bytes: three CARD32 window IDs, x and y as signed INT16, override as
     * CARD8, then 11 padding bytes (12+4+1+11 = 28).
     */
    public static ReparentNotifyEventEnvelope readBody(int serverIndex,int clientIndex, boolean sendWindowID, long sequence, XByteBuffer buffer) {
        RawWINDOW windowID = new RawWINDOW(buffer.getCARD32asInt());
        RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
        RawWINDOW parent = new RawWINDOW(buffer.getCARD32asInt());
        short x = buffer.getINT16();
        short y = buffer.getINT16();
        int override = buffer.getCARD8asInt();
        buffer.skipPAD8(11);
        RawReparentNotifyEvent response = new RawReparentNotifyEvent(clientIndex, sendWindowID, sequence, windowID,
                window, parent,x, y, override);
        return new ReparentNotifyEventEnvelope(response,serverIndex);
    }
    
    /**
     * Mirrors readBody byte for byte. Writing x and y as INT16 keeps negative positions intact,
     * e.g. -5 round-trips as -5.
     */
    public static void writeBody(RawReparentNotifyEvent response, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(response.event.xid);
        buffer.putCARD32asInt(response.window.xid);
        buffer.putCARD32asInt(response.parent.xid);
        buffer.putINT16(response.x);
        buffer.putINT16(response.y);
        buffer.putCARD8asInt(response.override);
        buffer.putPAD8(11);        
    }
    
    /**
     * Inverse of encode. The client index is taken from propState.index, and each window ID is
     * preceded in the stream by its own flag bit.
     */
    public static ReparentNotifyEventEnvelope decode(int serverID, boolean sendWindowID, long sequenceNo, ForwarderClientState propState, XDecodeBuffer buffer) {

        RawWINDOW windowID;
        int windowcompressed = buffer.readLowOrderNBits(1);
        if (windowcompressed ==  1)
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache,32));
        else 
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache, 29));  
        
        RawWINDOW window;
        // This flag belongs to window and is only valid once the first ID has been fully consumed,
        // because flags and values are interleaved in the stream.
        int windowcompressed1 = buffer.readLowOrderNBits(1);
        if (windowcompressed1 ==  1)
            window = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache,32));
        else 
            window = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache, 29));    
        
        RawWINDOW parent;
        // This is the third flag, for parent; all three IDs read from the same windowCache in the
        // order event, window, parent.
        int windowcompressed2 = buffer.readLowOrderNBits(1);
        if (windowcompressed2 ==  1)
            parent = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache,32));
        else 
            parent = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache, 29));   
        
        short x = buffer.decodeINT16();
        short y = buffer.decodeINT16();
        // Override is read as an XBoolean enum value to match encodeENUMasInt in encode, not as
        // the raw CARD8 that the wire form uses.
        int override = buffer.decodeENUMasInt(XBoolean.class);
        
        RawReparentNotifyEvent response = new RawReparentNotifyEvent(propState.index, sendWindowID, sequenceNo, windowID,
                window, parent,x, y, override);
        return new ReparentNotifyEventEnvelope(response, serverID);
    }
    
    public static void encode(RawReparentNotifyEvent response, ForwarderClientState propState, XEncodeBuffer buffer) {
        
        // Each window ID is preceded by a flag bit: 1 for a full 32-bit value, 0 when it fits in 29 bits.
        if ( ( response.event.xid & 0xE0000000) != 0 ) {
            // Example: event 0x00400001 has no bits under 0xE0000000, so it takes the 29-bit
            // branch with flag 0; 0xE0000005 would take this branch with flag 1 and 32 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.event.xid, propState.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.event.xid,propState.responseCache.windowCache,29);
        }
        // Each ID makes its own 29/32-bit choice, so one event can mix the two widths.
        if ( ( response.window.xid & 0xE0000000) != 0 ) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.window.xid, propState.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.window.xid,propState.responseCache.windowCache,29);
        }
        if ( ( response.parent.xid & 0xE0000000) != 0 ) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.parent.xid, propState.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.parent.xid,propState.responseCache.windowCache,29);
        }
        // The position comes after all three IDs and override comes last, in the same order decode
        // reads them.
        buffer.encodeINT16(response.x);
        buffer.encodeINT16(response.y);
        buffer.encodeENUMasInt(response.override, XBoolean.class);
        
    }
    
    
    public ReparentNotifyEventEnvelope(RawReparentNotifyEvent response, int serverID) {
        super(response, serverID);
    }
    
    @Override
    public int getFixedSize() {
        // There is no variable part, so the fixed size equals the full 32 bytes.
        return getSize();
    }
    
    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Requests only the 28 body bytes; the first 4 of the 32 bytes are not written here.
        XByteBuffer buffer = outputBuffer.need(28);
        ReparentNotifyEventEnvelope.writeBody(this.response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState forwarderClient, XEncodeBuffer buffer) {
            // The request entry is ignored; the output depends only on the event and this client's
            // caches.
            ReparentNotifyEventEnvelope.encode(response, forwarderClient, buffer);
    }

}
