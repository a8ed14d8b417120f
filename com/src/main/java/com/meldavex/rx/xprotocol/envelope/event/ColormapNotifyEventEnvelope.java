/*
 * Wraps an X11 ColormapNotify event (a window ID, a colormap ID and two one-byte fields) so it can
 * move between two forms. One form is the raw 28-byte body, read and written by readBody and
 * writeBody through an XByteBuffer. The other is a compact bit form, written by encode and read
 * back by decode, which runs the IDs through the per-client windowCache and colormapCache held in
 * clientCache.responseCache. The static factory lets generic event dispatch reach these statics,
 * and the instance methods serve an already-built event on output. encode and decode must handle
 * the fields in the same order with the same widths and enum classes, so a change to one needs the
 * same change to the other.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawColormapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ColormapNotifyEventEnvelope extends XEventEnvelope<RawColormapNotifyEvent>
{
    // factory -------------------------------------------------------------------------------------------------------------------------------------------

    public static final IEventFactory<RawColormapNotifyEvent> factory = new IEventFactory<RawColormapNotifyEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.ColormapNotify;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // The 32 is the whole event; writeBody fills 28 of those bytes (4 + 4 + 1 + 1 + 18), and
        // this class does not write the other 4.
        @Override
        public int getFixedSize()
        {
            return 32;
        }

        @Override
        public ColormapNotifyEventEnvelope create(int index, RawColormapNotifyEvent response)
        {
            return new ColormapNotifyEventEnvelope( response, index );
        }

        // The detail byte is not passed on, so this event's body reader never sees it.
        @Override
        public ColormapNotifyEventEnvelope readBody(int packetIndex, int clientIndex, boolean allocatedBySendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return ColormapNotifyEventEnvelope.readBody( packetIndex, clientIndex, allocatedBySendEvent, sequenceNumber, buffer );
        }

        @Override
        public ColormapNotifyEventEnvelope decode(int packetIndex, boolean allocatedBySendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ColormapNotifyEventEnvelope.decode(packetIndex, allocatedBySendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    // read X11 ------------------------------------------------------------------------------------------------------------------------------------------

    public static ColormapNotifyEventEnvelope create(int packetIndex, int clientIndex, boolean allocatedBySendEvent, long sequenceNumber, RawWINDOW windowID, RawCOLORMAP colormapID, int _new, int state )
    {
        RawColormapNotifyEvent response = new RawColormapNotifyEvent( clientIndex, allocatedBySendEvent, sequenceNumber, windowID, colormapID, _new, state );
        return new ColormapNotifyEventEnvelope( response, packetIndex );
    }

    /**
     * Reads the body in wire order: window, colormap, the new byte, the state byte, then 18
     * padding bytes. The caller supplies clientIndex here, whereas decode takes it from
     * clientCache.
     */
    public static ColormapNotifyEventEnvelope readBody(int packetIndex, int clientIndex, boolean allocatedBySendEvent, long sequenceNumber, XByteBuffer buffer)
    {
        int windowID_int = buffer.getCARD32asInt();
        RawWINDOW windowID = new RawWINDOW( windowID_int );
        
        int colormapID_int = buffer.getCARD32asInt();
        RawCOLORMAP colormapID = new RawCOLORMAP( colormapID_int );
        
        int _new = buffer.getCARD8asInt();
        int state = buffer.getCARD8asInt();
        // Skipping the padding leaves the buffer just past this 28-byte body; without it, the next
        // read would start inside this event.
        buffer.skipPAD8(18);
        
        RawColormapNotifyEvent response = new RawColormapNotifyEvent( clientIndex, allocatedBySendEvent, sequenceNumber, windowID, colormapID, _new, state );
        return new ColormapNotifyEventEnvelope( response, packetIndex );
    }

    /**
     * Mirrors readBody field for field. The buffer must already have 28 bytes of room, which the
     * instance writeBody reserves through need(28).
     */
    public static void writeBody(RawColormapNotifyEvent response, XByteBuffer buffer)
    {
        buffer.putCARD32asInt( response.windowID.xid );
        buffer.putCARD32asInt( response.colormapID.xid );
        buffer.putCARD8asInt( response.newWindowAttribute );
        buffer.putCARD8asInt( response.state );
        buffer.putPAD8(18);
    }

    // read and write from byte[] ------------------------------------------------------------------------------------------------------------------------

    public static ColormapNotifyEventEnvelope decode(int packetIndex, boolean allocatedBySendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // One flag bit comes first and selects the width. A 1 means the ID was encoded with 32
        // bits, and a 0 means it was encoded with 29 bits, matching the mask test in encode.
        int windowID_int;
        if( buffer.readLowOrderNBits(1) == 1 )
            windowID_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32 );
        else
            windowID_int = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29 );
        RawWINDOW windowID = new RawWINDOW( windowID_int );
        
        int colormapID_int;
        if( buffer.readLowOrderNBits(1) == 1 )
            colormapID_int = buffer.decodeCARD32asInt(clientCache.responseCache.colormapCache, 32 );
        else
            colormapID_int = buffer.decodeCARD32asInt(clientCache.responseCache.colormapCache, 29 );
        RawCOLORMAP colormapID = new RawCOLORMAP( colormapID_int );
        
        // Both bytes are decoded as enum values of XBoolean and ColormapInstalledState, the same
        // classes encode uses; a mismatch would misread every later field.
        int _new = buffer.decodeENUMasInt(XBoolean.class);
        int state = buffer.decodeENUMasInt(ColormapInstalledState.class);
        
        // Unlike readBody, the client index comes from clientCache.index.
        RawColormapNotifyEvent response = new RawColormapNotifyEvent( clientCache.index, allocatedBySendEvent, sequenceNumber, windowID, colormapID, _new, state );
        return new ColormapNotifyEventEnvelope( response, packetIndex );
    }

    public static void encode(RawColormapNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        // The mask is 0xE0000000, which tests the top three bits. For example, 0x00A00003 & mask =
        // 0, so a 0 flag is written with a 29-bit width, while 0xE0000001 has them set and gets a
        // 1 flag with 32 bits.
        if( (response.windowID.xid & 0b11100000000000000000000000000000) != 0 )
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt( response.windowID.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt( response.windowID.xid, clientCache.responseCache.windowCache, 29 );
        }
        
        // The colormap ID follows the same flag-and-width rule but goes through colormapCache, not
        // windowCache.
        if( (response.colormapID.xid & 0b11100000000000000000000000000000) != 0 )
        {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt( response.colormapID.xid, clientCache.responseCache.colormapCache, 32 );
        }
        else
        {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt( response.colormapID.xid, clientCache.responseCache.colormapCache, 29 );
        }
        
        buffer.encodeENUMasInt( response.newWindowAttribute, XBoolean.class);
        buffer.encodeENUMasInt( response.state, ColormapInstalledState.class);
    }

    // XEventEnvelope implementation ---------------------------------------------------------------------------------------------------------------------

    public ColormapNotifyEventEnvelope(RawColormapNotifyEvent response, int index)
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
     * The queue entry is not used; the output depends only on the event fields and the caches.
     */
    @Override
    public void encode(SequenceNumberQueueEntry entry, ForwarderClientState clientCache, XEncodeBuffer out)
    {
        ColormapNotifyEventEnvelope.encode(response, clientCache, out);
    }
}
