/*
 * Converts ResizeRequest events, which carry a window ID and a requested width and height, between
 * the 32-byte X wire form and a compressed bit stream, and tags each event with its server index.
 * The static factory lets generic code build, read or decode envelopes by event code. readBody and
 * writeBody handle the 28-byte raw body. decode and encode handle the compressed form through the
 * client's window cache, and the two must keep the same field order.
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
import com.meldavex.rx.xserver.clientconnector.event.RawResizeRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ResizeRequestEventEnvelope extends XEventEnvelope<RawResizeRequestEvent> {
    
    /**
     * Each method forwards to the static helpers below. readBody drops the detail byte, which this
     * event does not use.
     */
    public static final IEventFactory<RawResizeRequestEvent> factory = new IEventFactory<RawResizeRequestEvent>()
    {

        @Override
        public EventCode getEventCode() {
            return EventCode.ResizeRequest;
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
        public ResizeRequestEventEnvelope create(int serverIndex, RawResizeRequestEvent event) {
            return new ResizeRequestEventEnvelope(event, serverIndex);
        }

        @Override
        public ResizeRequestEventEnvelope readBody(int serverIndex,
                int clientIndex, boolean sendEvent, byte detail, long sqn,
                XByteBuffer buffer) {
            return ResizeRequestEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sqn, buffer);
        }

        @Override
        public ResizeRequestEventEnvelope decode(int serverIndex, boolean sendEvent, long sqn, ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return ResizeRequestEventEnvelope.decode(serverIndex, sendEvent, sqn, clientCache, buffer);
        }
    };
    
    public static ResizeRequestEventEnvelope create(int serverIndex, int clientIndex, boolean sendWindowID, long sequence,
            RawWINDOW window, int width, int height) {
        RawResizeRequestEvent response = new RawResizeRequestEvent(clientIndex, sendWindowID, sequence, window, width,
                height);
        return new ResizeRequestEventEnvelope(response,serverIndex);
    }
    
    /**
     * Reads the 28 body bytes: window as CARD32, width and height as CARD16, then 20 padding bytes
     * skipped (4+2+2+20 = 28).
     */
    public static ResizeRequestEventEnvelope readBody(int serverIndex,int clientIndex, boolean sendWindowID, long sequence, XByteBuffer buffer) {
        RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        buffer.skipPAD8(20);
        RawResizeRequestEvent response = new RawResizeRequestEvent(clientIndex, sendWindowID, sequence, window, width,
                height);
        return new ResizeRequestEventEnvelope(response,serverIndex);
    }
    /**
     * Writes exactly the bytes readBody consumes, so a read followed by a write reproduces the
     * body.
     */
    public static void writeBody(RawResizeRequestEvent response, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(response.window.xid);
        buffer.putCARD16(response.width);
        buffer.putCARD16(response.height);
        buffer.putPAD8(20);        
    }
    
    /**
     * Inverse of encode. The client index comes from propState.index, and no padding is read
     * because encode writes none.
     */
    public static ResizeRequestEventEnvelope decode(int serverID, boolean sendWindowID, long sequenceNo, ForwarderClientState propState, XDecodeBuffer buffer) {

        RawWINDOW windowID;
        // A flag of 1 means the window ID was sent with all 32 bits; 0 means 29 bits.
        int windowcompressed = buffer.readLowOrderNBits(1);
        if (windowcompressed ==  1)
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache,32));
        else 
            windowID = new RawWINDOW(buffer.decodeCARD32asInt(propState.responseCache.windowCache, 29));   
        
        // Width and height are unsigned 16-bit values held in int, so values up to 65535 stay
        // positive.
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        RawResizeRequestEvent response = new RawResizeRequestEvent(propState.index, sendWindowID, sequenceNo, windowID,
                width, height);
        return new ResizeRequestEventEnvelope(response, serverID);
    }
    
    public static void encode(RawResizeRequestEvent response, ForwarderClientState propState, XEncodeBuffer buffer) {
        
        // A leading flag bit tells whether the window ID needs all 32 bits or fits in 29.
        if ( ( response.window.xid & 0xE0000000) != 0 ) {
            // Example: xid 0x20000010 has a bit under 0xE0000000, so it is sent as flag 1 plus 32
            // bits; 0x00200010 takes the 29-bit branch.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.window.xid, propState.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.window.xid,propState.responseCache.windowCache,29);
        }
        // Width precedes height, matching the order decode reads them.
        buffer.encodeCARD16(response.width);
        buffer.encodeCARD16(response.height);
    }
    
    
    public ResizeRequestEventEnvelope(RawResizeRequestEvent response, int serverID) {
        super(response, serverID);
    }
    
    @Override
    public int getFixedSize() {
        // There is no variable part, so the fixed size is the full 32 bytes.
        return getSize();
    }
    
    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Only the 28 body bytes are requested; the first 4 of the 32 are not written here.
        XByteBuffer buffer = outputBuffer.need(28);
        ResizeRequestEventEnvelope.writeBody(this.response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState forwarderClient, XEncodeBuffer buffer) {
            // The request entry is unused; the output depends only on the event and this client's
            // caches.
            ResizeRequestEventEnvelope.encode(response, forwarderClient, buffer);
    }

}
