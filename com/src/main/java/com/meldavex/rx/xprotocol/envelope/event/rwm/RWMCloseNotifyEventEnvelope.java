/*
 * Converts the RWMCloseNotify event between its plain 32-byte wire form and the compressed stream.
 * The event carries a sequence number. The static factory is keyed by event code and sends
 * incoming raw bytes to readBody and compressed input to decode. An envelope built from either
 * path is written back out by its instance writeBody or encode, which delegate to the static
 * methods of the same names. The body holds a signed source server index, a window id and a
 * timestamp. The readBody and writeBody pair, and the decode and encode pair, must keep the same
 * field order and widths or reader and writer fall out of step.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMCloseNotifyEventEnvelope extends XEventEnvelope<RawRWMCloseNotifyEvent>
{
    /**
     * Factory for this event code; the sendEvent and detail arguments it receives are not used by
     * the methods it calls.
     */
    public static final IEventFactory<RawRWMCloseNotifyEvent> factory = new IEventFactory<RawRWMCloseNotifyEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.RWMCloseNotify;
        }
        
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }
        
        @Override
        public int getFixedSize()
        {
            return 32;
        }
        
        @Override
        public RWMCloseNotifyEventEnvelope create(int serverIndex, RawRWMCloseNotifyEvent response)
        {
            return new RWMCloseNotifyEventEnvelope(response, serverIndex);
        }
        
        @Override
        public RWMCloseNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return RWMCloseNotifyEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public RWMCloseNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMCloseNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public static RWMCloseNotifyEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window, RawTIMESTAMP timeStamp)
    {
        RawRWMCloseNotifyEvent response = new RawRWMCloseNotifyEvent(clientIndex, sequenceNumber, sourceServerIndex, window, timeStamp);
        return new RWMCloseNotifyEventEnvelope(response, serverIndex);
    }
    
    /**
     * Reads the body in the order writeBody puts it: 4 bytes of source server index, 4 of window
     * id, 4 of timestamp. It then skips 16 bytes of padding so the buffer ends at the end of the
     * event, 28 bytes in all.
     */
    public static RWMCloseNotifyEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer)
    {
        int sourceServerIndex = buffer.getINT32();
        RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
        RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
        buffer.skipPAD8(16);
        RawRWMCloseNotifyEvent response = new RawRWMCloseNotifyEvent(clientIndex, sequenceNumber, sourceServerIndex, window, timestamp);
        return new RWMCloseNotifyEventEnvelope(response, serverIndex);
    }
    
    public static void writeBody(RawRWMCloseNotifyEvent response, XByteBuffer buffer)
    {
        buffer.putINT32(response.sourceServerIndex);
        buffer.putCARD32asInt(response.window.xid);
        buffer.putCARD32asInt(response.timestamp.value);
        buffer.putPAD8(16);
    }
    
    /**
     * Mirrors encode step by step. The single flag bit says whether the window id was sent as 32
     * or 29 bits. The window cache and the timestamp cache are read in the same order encode
     * writes them. The client index comes from clientCache, not from a parameter.
     */
    public static RWMCloseNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT32();
        int windowId = 0;
        byte contextFlags = (byte) buffer.readLowOrderNBits(1);
        if (contextFlags == 1)
        {
            windowId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        }
        else
        {
            windowId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowId);
        RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
        RawRWMCloseNotifyEvent response = new RawRWMCloseNotifyEvent(clientCache.index, sequenceNumber, sourceServerIndex, window, timestamp);
        return new RWMCloseNotifyEventEnvelope(response, serverIndex);
    }

    /**
     * Writes the source server index, a one-bit width flag, the window id and the timestamp, the
     * exact sequence decode reads back.
     */
    public static void encode(RawRWMCloseNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeINT32(response.sourceServerIndex);
        byte contextFlags = 0;
        // Ids with any of the top three bits set go out in full, others as 29 bits
        if ((response.window.xid & 0xe0000000) != 0)
        {
            // For example, xid 0x20000001 masks to 0x20000000, so the flag is 1 and 32 bits are
            // sent. Xid 0x00400005 masks to 0 and fits in 29 bits, which hold values up to
            // 0x1FFFFFFF.
            contextFlags = 1;
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // The timestamp always goes out at full 32-bit width through its own cache, with no flag
        // bit.
        buffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
    }
    
    public RWMCloseNotifyEventEnvelope(RawRWMCloseNotifyEvent response, int serverIndex)
    {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return 32;
    }
        
    @Override
    public int getSize()
    {
        // Equal to the fixed size because the event has no variable-length part.
        return 32;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves 28 bytes, exactly what the static writeBody puts (4 + 4 + 4 + 16 of padding).
        // The other 4 of the 32 bytes are not written by this method.
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, clientCache, buffer);
    }
}
