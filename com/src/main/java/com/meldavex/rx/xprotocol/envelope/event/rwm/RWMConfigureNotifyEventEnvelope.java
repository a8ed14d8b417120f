/*
 * Converts the RWMConfigureNotify event between its plain 36-byte wire form and the compressed
 * stream. The body describes one window: a 16-bit source server index, a screen, a change number,
 * the window and its above-sibling ids, a signed position, a size and four insets. The factory
 * routes raw input to readBody and compressed input to decode. The instance writeBody and encode
 * delegate to the static methods of the same names. Both window ids go through the same window
 * cache, window first and then above sibling. decode must keep that order and each id's one-bit
 * width flag exactly as encode writes them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMConfigureNotifyEventEnvelope extends XEventEnvelope<RawRWMConfigureNotifyEvent>
{
    /**
     * Factory for this event code. Its fixed size of 36 differs from the 32 used by the close
     * notify event, and the sendEvent and detail arguments are unused.
     */
    public static final IEventFactory<RawRWMConfigureNotifyEvent> factory = new IEventFactory<RawRWMConfigureNotifyEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.RWMConfigureNotify;
        }
        
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }
        
        @Override
        public int getFixedSize()
        {
            return 36;
        }
        
        @Override
        public RWMConfigureNotifyEventEnvelope create(int serverIndex, RawRWMConfigureNotifyEvent response)
        {
            return new RWMConfigureNotifyEventEnvelope(response, serverIndex);
        }
        
        @Override
        public RWMConfigureNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return RWMConfigureNotifyEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public RWMConfigureNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMConfigureNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public static RWMConfigureNotifyEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int sourceServerIndex, int screen, int changeNum, RawWINDOW window, RawWINDOW aboveSibling, short x, short y, int width, int height, int insetLeft, int insetTop, int insetRight, int insetBottom)
    {
        RawRWMConfigureNotifyEvent response = new RawRWMConfigureNotifyEvent(clientIndex, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height, insetLeft, insetTop, insetRight, insetBottom);
        return new RWMConfigureNotifyEventEnvelope(response, serverIndex);
    }

    /**
     * Reads the 32-byte body with no padding: 2+2+4+4+4 bytes of ids and counters, then 2 each for
     * x, y, width, height and the four insets.
     */
    public static RWMConfigureNotifyEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer)
    {
        // The source server index is a signed 16-bit field here, widened to int, whereas the close
        // notify body uses 32 bits.
        int sourceServerIndex = buffer.getINT16asInt();
        int screen = buffer.getCARD16();
        int changeNum = buffer.getINT32();
        RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
        RawWINDOW aboveSibling = new RawWINDOW(buffer.getCARD32asInt());
        short x = buffer.getINT16();
        short y = buffer.getINT16();
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        int insetLeft = buffer.getCARD16();
        int insetTop = buffer.getCARD16();
        int insetRight = buffer.getCARD16();
        int insetBottom = buffer.getCARD16();
        RawRWMConfigureNotifyEvent response = new RawRWMConfigureNotifyEvent(clientIndex, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height, insetLeft, insetTop, insetRight, insetBottom);
        return new RWMConfigureNotifyEventEnvelope(response, serverIndex);
    }

    /**
     * Puts exactly the 32 bytes that readBody consumes, in the same order. width, height and the
     * insets are unsigned 16-bit values, so they must lie between 0 and 65535.
     */
    public static void writeBody(RawRWMConfigureNotifyEvent response, XByteBuffer buffer)
    {
        buffer.putINT16asInt(response.sourceServerIndex);
        buffer.putCARD16(response.screen);
        buffer.putINT32(response.changeNum);
        buffer.putCARD32asInt(response.window.xid);
        buffer.putCARD32asInt(response.aboveSibling.xid);
        buffer.putINT16(response.x);
        buffer.putINT16(response.y);
        buffer.putCARD16(response.width);
        buffer.putCARD16(response.height);
        buffer.putCARD16(response.insetLeft);
        buffer.putCARD16(response.insetTop);
        buffer.putCARD16(response.insetRight);
        buffer.putCARD16(response.insetBottom);
    }
    
    /**
     * Reads the fields in the order encode writes them. Each window id is preceded by its own flag
     * bit that picks a 32-bit or 29-bit read from the shared window cache.
     */
    public static RWMConfigureNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT16asInt();
        int screen = buffer.decodeCARD16();
        int changeNum = buffer.decodeINT32();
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
        int aboveSiblingId = 0;
        // The second flag is read only after the first id has been decoded, matching encode, which
        // writes flag then id for the window before doing the same for the above sibling.
        contextFlags = (byte) buffer.readLowOrderNBits(1);
        if (contextFlags == 1)
        {
            aboveSiblingId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        }
        else
        {
            aboveSiblingId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW aboveSibling = new RawWINDOW(aboveSiblingId);
        short x = buffer.decodeINT16();
        short y = buffer.decodeINT16();
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        int insetLeft = buffer.decodeCARD16();
        int insetTop = buffer.decodeCARD16();
        int insetRight = buffer.decodeCARD16();
        int insetBottom = buffer.decodeCARD16();
        RawRWMConfigureNotifyEvent response = new RawRWMConfigureNotifyEvent(clientCache.index, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height, insetLeft, insetTop, insetRight, insetBottom);
        return new RWMConfigureNotifyEventEnvelope(response, serverIndex);
    }

    /**
     * Writes the header fields, then a flag and id for the window, then a flag and id for the
     * above sibling, then the geometry. decode depends on this exact order.
     */
    public static void encode(RawRWMConfigureNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeINT16asInt(response.sourceServerIndex);
        buffer.encodeCARD16(response.screen);
        buffer.encodeINT32(response.changeNum);
        byte contextFlags = 0;
        // Ids with any of the top three bits set go out in full, others as 29 bits
        if ((response.window.xid & 0xe0000000) != 0)
        {
            contextFlags = 1;
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }
        // The flag must be cleared again here. Otherwise, after a window id with a top bit set, a
        // sibling that fits in 29 bits would be marked 1 while only 29 bits are written, and
        // decode would read 32.
        contextFlags = 0;
        if ((response.aboveSibling.xid & 0xe0000000) != 0)
        {
            contextFlags = 1;
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.aboveSibling.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.aboveSibling.xid, clientCache.responseCache.windowCache, 29);
        }
        // x and y are signed 16-bit values, while the size and inset fields that follow are
        // unsigned 16-bit values.
        buffer.encodeINT16(response.x);
        buffer.encodeINT16(response.y);
        buffer.encodeCARD16(response.width);
        buffer.encodeCARD16(response.height);
        buffer.encodeCARD16(response.insetLeft);
        buffer.encodeCARD16(response.insetTop);
        buffer.encodeCARD16(response.insetRight);
        buffer.encodeCARD16(response.insetBottom);
    }
    
    public RWMConfigureNotifyEventEnvelope(RawRWMConfigureNotifyEvent response, int serverIndex)
    {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return 36;
    }
    
    @Override
    public int getSize()
    {
        return 36;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves 32 bytes, exactly what the static writeBody puts: 2+2+4+4+4 for the leading
        // fields plus 8 two-byte geometry values. The remaining 4 of the 36 bytes are not written
        // here.
        XByteBuffer buffer = output.need(32);
        writeBody(response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, clientCache, buffer);
    }
}
