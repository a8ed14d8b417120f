/*
 * Wraps an X11 ConfigureNotify event (three window IDs, a signed position, an unsigned size and
 * border width, and an override byte) so it can move between two forms. One form is the raw
 * 28-byte body, read and written by readBody and writeBody through an XByteBuffer. The other is a
 * compact bit form, written by encode and read back by decode. In that form, all three IDs go
 * through the same windowCache, and each coordinate field uses its own short cache, looked up from
 * clientCache.responseCache by a string key. The static factory forwards generic dispatch to these
 * statics. encode and decode must agree on field order, widths, cache keys and enum class, or
 * every field after the first difference is misread.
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
import com.meldavex.rx.xserver.clientconnector.event.RawConfigureNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ConfigureNotifyEventEnvelope extends XEventEnvelope<RawConfigureNotifyEvent>
{
    // factory -------------------------------------------------------------------------------------------------------------------------------------------

    public static final IEventFactory<RawConfigureNotifyEvent> factory = new IEventFactory<RawConfigureNotifyEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.ConfigureNotify;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // The 32 is the whole event; writeBody fills 28 bytes (three 4-byte IDs, five 2-byte
        // values, 1 override byte and 5 padding bytes), and this class does not write the other 4.
        @Override
        public int getFixedSize()
        {
            return 32;
        }

        @Override
        public ConfigureNotifyEventEnvelope create(int index, RawConfigureNotifyEvent response)
        {
            return new ConfigureNotifyEventEnvelope( response, index );
        }

        // The detail byte is dropped here, so this body reader never uses it.
        @Override
        public ConfigureNotifyEventEnvelope readBody(int packetIndex, int clientIndex, boolean allocatedBySendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return ConfigureNotifyEventEnvelope.readBody( packetIndex, clientIndex, allocatedBySendEvent, sequenceNumber, buffer );
        }

        @Override
        public ConfigureNotifyEventEnvelope decode(int packetIndex, boolean allocatedBySendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ConfigureNotifyEventEnvelope.decode(packetIndex, allocatedBySendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    // read X11 ------------------------------------------------------------------------------------------------------------------------------------------

    public static ConfigureNotifyEventEnvelope create(int packetIndex, int clientIndex, boolean allocatedBySendEvent, long sequenceNumber, 
    									RawWINDOW event, RawWINDOW window, RawWINDOW aboveSibling, short x, short y, 
    									int width, int height, int borderWidth, int override )
    {
        RawConfigureNotifyEvent response = new RawConfigureNotifyEvent( clientIndex, allocatedBySendEvent, sequenceNumber, event, window, aboveSibling, x, y, 
        				width, height, borderWidth, override );
        return new ConfigureNotifyEventEnvelope( response, packetIndex );
    }

    /**
     * Reads the body in wire order: event window, window, above sibling, x, y, width, height,
     * border width, override, then 5 padding bytes.
     */
    public static ConfigureNotifyEventEnvelope readBody(int packetIndex, int clientIndex, boolean allocatedBySendEvent, long sequenceNumber, XByteBuffer buffer)
    {
        int event_int = buffer.getCARD32asInt();
        RawWINDOW event = new RawWINDOW( event_int );
        
        int window_int = buffer.getCARD32asInt();
        RawWINDOW window = new RawWINDOW( window_int );
        
        int aboveSibling_int = buffer.getCARD32asInt();
        RawWINDOW aboveSibling = new RawWINDOW( aboveSibling_int );
        
        // x and y are signed 16-bit values kept as short. width, height and borderWidth are read
        // as CARD16 into int, so values up to 65535 stay positive.
        short x = buffer.getINT16();
        short y = buffer.getINT16();
        
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        int borderWidth = buffer.getCARD16();
        
        int override = buffer.getCARD8asInt();
        // Skipping the 5 padding bytes leaves the buffer just past the 28-byte body.
        buffer.skipPAD8(5);
        
        RawConfigureNotifyEvent response = new RawConfigureNotifyEvent( clientIndex, allocatedBySendEvent, sequenceNumber, event, window, aboveSibling, x, y,
        				width, height, borderWidth, override );
        return new ConfigureNotifyEventEnvelope( response, packetIndex );
    }

    /**
     * Mirrors readBody in the same order. The buffer needs 28 bytes of room, which the instance
     * writeBody reserves.
     */
    public static void writeBody(RawConfigureNotifyEvent response, XByteBuffer buffer)
    {
    	buffer.putCARD32asInt( response.event.xid );
        buffer.putCARD32asInt( response.window.xid );
        buffer.putCARD32asInt( response.aboveSiblingID.xid );
        buffer.putINT16( response.x );
        buffer.putINT16( response.y );
        buffer.putCARD16( response.width );
        buffer.putCARD16( response.height );
        buffer.putCARD16( response.borderWidth );
        buffer.putCARD8asInt( response.override );
        buffer.putPAD8( 5 );
    }

    // read and write from byte[] ------------------------------------------------------------------------------------------------------------------------

    public static ConfigureNotifyEventEnvelope decode(int packetIndex, boolean allocatedBySendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The flag bit chooses a 32-bit width when it is 1 and a 29-bit width when it is 0. All
        // three IDs below share windowCache and are read in the order event, window, aboveSibling,
        // the same order encode writes them.
        int event_int;
        if( buffer.readLowOrderNBits(1) == 1 )
            event_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32 );
        else
            event_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29 );
        RawWINDOW event = new RawWINDOW( event_int );
        
        int window_int;
        if( buffer.readLowOrderNBits(1) == 1 )
        	window_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32 );
        else
        	window_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29 );
        RawWINDOW window = new RawWINDOW( window_int );
        
        int aboveSibling_int;
        if( buffer.readLowOrderNBits(1) == 1 )
        	aboveSibling_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32 );
        else
        	aboveSibling_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29 );
        RawWINDOW aboveSibling = new RawWINDOW( aboveSibling_int );
        
        // Each field uses the cache named by its key string, with the same second argument 8 as
        // encode. A key typed differently on one side would pick a different cache from the one
        // the other side used.
        short x = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.x",8), 16 );
        short y = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.y",8), 16 );
        
        int width = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.width",8), 16 );
        int height = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.height",8), 16 );
        int borderWidth = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.borderWidth",8), 16 );
        
        // The override byte is decoded as an XBoolean enum value, matching encodeENUMasInt in
        // encode.
        int override = buffer.decodeENUMasInt(XBoolean.class);
        
        // The client index comes from clientCache.index, not from a parameter.
        RawConfigureNotifyEvent response = new RawConfigureNotifyEvent( clientCache.index, allocatedBySendEvent, sequenceNumber, event, window, aboveSibling, x, y,
        				width, height, borderWidth, override );
        return new ConfigureNotifyEventEnvelope( response, packetIndex );
    }

    public static void encode(RawConfigureNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // The mask 0xE0000000 tests the top three bits of the ID. For example, 0x01400002 has none
        // set, so a 0 flag and a 29-bit width are written, while 0xA0000000 has bits set and gets
        // a 1 flag and 32 bits.
        if( (response.event.xid & 0b11100000000000000000000000000000) != 0 )
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt( response.event.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt( response.event.xid, clientCache.responseCache.windowCache, 29 );
        }
        
        if( (response.window.xid & 0b11100000000000000000000000000000) != 0 )
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt( response.window.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
        	buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt( response.window.xid, clientCache.responseCache.windowCache, 29 );
        }
        
        // The above-sibling ID uses the same rule and the same windowCache as the two IDs before
        // it.
        if( (response.aboveSiblingID.xid & 0b11100000000000000000000000000000) != 0 )
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt( response.aboveSiblingID.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
        	buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt( response.aboveSiblingID.xid, clientCache.responseCache.windowCache, 29 );
        }
        
        // x and y use encodeINT16 and the other three use encodeCARD16, matching the signed and
        // unsigned decoders in decode, under the same key strings.
        buffer.encodeINT16( response.x, clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.x",8), 16 );
        buffer.encodeINT16( response.y, clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.y",8), 16 );
        buffer.encodeCARD16( response.width, clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.width",8), 16 );
        buffer.encodeCARD16( response.height, clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.height",8), 16 );
        buffer.encodeCARD16( response.borderWidth, clientCache.responseCache.getShortCache("RawConfigureNotifyEvent.borderWidth",8), 16 );
        
        // Written last, just as decode reads it last.
        buffer.encodeENUMasInt( response.override, XBoolean.class );
    }

    // XEventEnvelope implementation ---------------------------------------------------------------------------------------------------------------------

    public ConfigureNotifyEventEnvelope(RawConfigureNotifyEvent response, int index)
    {
        super(response, index);
    }

    @Override
    public int getFixedSize()
    {
        return 32;
    }

    @Override
    public int getSize()
    {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves exactly the 28 body bytes that the static writeBody fills.
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    /**
     * The queue entry is not used; the output depends only on the event fields and the per-client
     * caches.
     */
    @Override
    public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer out)
    {
        ConfigureNotifyEventEnvelope.encode(response, clientCache, out);
    }
}
