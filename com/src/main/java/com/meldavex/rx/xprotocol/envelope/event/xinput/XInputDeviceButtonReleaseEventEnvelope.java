/*
 * Converts the XInput device-button-release event between its 32-byte wire form and a
 * RawXInputDeviceButtonReleaseEvent, and between that event and a compressed bit stream. The
 * static factory maps the release event code to this class and sends reads to the static readBody
 * and decode. The static writeBody and encode reverse them, and the instance overrides apply them
 * to the inherited response. Fields carry no tags and are handled by position, so each reader and
 * its matching writer must keep one field order and the same bit widths and caches.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Responsible for reading/writing / encoding / decoding events
 * of type XI_DeviceButtonRelease
 */
public final class XInputDeviceButtonReleaseEventEnvelope extends XEventEnvelope<RawXInputDeviceButtonReleaseEvent>
{
    /**
     * Factory object for XI_DeviceButtonRelease: it declares a fixed size of 32 with a sequence
     * number and delegates creation, reading and decoding to this class's static methods. Keep it
     * in step with their signatures.
     */
    public static final IEventFactory<RawXInputDeviceButtonReleaseEvent> factory = new IEventFactory<RawXInputDeviceButtonReleaseEvent>()
    {

        @Override
        public EventCode getEventCode()
        {
            return EventCode.XI_DeviceButtonRelease;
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
        public XInputDeviceButtonReleaseEventEnvelope create( int serverIndex, RawXInputDeviceButtonReleaseEvent event )
        {
            return new XInputDeviceButtonReleaseEventEnvelope( event, serverIndex );
        }


        @Override
        public XInputDeviceButtonReleaseEventEnvelope readBody( int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer )
        {
            return XInputDeviceButtonReleaseEventEnvelope.readBody( serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer );
        }


        @Override
        public XInputDeviceButtonReleaseEventEnvelope decode( int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer )
        {
            return XInputDeviceButtonReleaseEventEnvelope.decode( serverIndex, sendEvent, sequenceNumber, clientCache, buffer );
        }

    };


    /**
     * Wraps an event assembled from the given values; no buffer is touched. serverIndex is kept on
     * the envelope, and clientIndex goes into the event.
     */
    public static XInputDeviceButtonReleaseEventEnvelope create(
            int serverIndex,
            int clientIndex,
            boolean sendEvent,
            long sequenceNumber,
            int focusDetail,
            RawTIMESTAMP time,
            RawWINDOW root,
            RawPOINTERLOCATION data,
            int sameScreen,
            byte id )
    {
        RawXInputDeviceButtonReleaseEvent event =
                new RawXInputDeviceButtonReleaseEvent(
                        clientIndex,
                        sendEvent,
                        sequenceNumber,
                        focusDetail,
                        time,
                        root,
                        data,
                        sameScreen,
                        id );
        return new XInputDeviceButtonReleaseEventEnvelope( event, serverIndex );
    }


    /**
     * Takes the 28-byte body in this order: time, root, event and child as CARD32 values; rootX,
     * rootY, winX and winY as INT16 values; mask as CARD16; then sameScreen and id as CARD8. 16 +
     * 8 + 2 + 2 = 28. Detail and sequence number are supplied by the caller.
     */
    public static XInputDeviceButtonReleaseEventEnvelope readBody( int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer )
    {

        // Masks the signed header byte to an unsigned 0 to 255 value. For example, (byte)0xFF is
        // -1 in Java and becomes 255 here.
        int focusDetail = ( detail &0xFF );

        // Parse RawTIMESTAMP 'time'
            int value = buffer.getCARD32asInt();
            RawTIMESTAMP time = new RawTIMESTAMP(value);


            // Parse RawWINDOW 'root'
            int xid = buffer.getCARD32asInt();
            RawWINDOW root = new RawWINDOW(xid);


            // Parse RawWINDOW 'event'
            int xid1 = buffer.getCARD32asInt();
            RawWINDOW event = new RawWINDOW(xid1);


            // Parse RawWINDOW 'child'
            int xid2 = buffer.getCARD32asInt();
            RawWINDOW child = new RawWINDOW(xid2);


            // Parse int16_t 'rootX'
            int rootX = buffer.getINT16asInt();


            // Parse int16_t 'rootY'
            int rootY = buffer.getINT16asInt();


            // Parse int16_t 'winX'
            int winX = buffer.getINT16asInt();


            // Parse int16_t 'winY'
            int winY = buffer.getINT16asInt();


            // Parse uint16_t 'mask'
           int mask = buffer.getCARD16();

        // Event window, child window, root and window coordinates and mask go into one
        // RawPOINTERLOCATION. Time, root, sameScreen and id remain direct fields of the event.
        RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );

        // Parse XBoolean 'sameScreen'
            int sameScreen = buffer.getCARD8asInt();


            // Parse uint8_t 'id'
            byte id = buffer.getCARD8asByte();


            // Build the event from the fields determined above
            RawXInputDeviceButtonReleaseEvent event1 = new RawXInputDeviceButtonReleaseEvent(
                    clientIndex,
                    sendEvent,
                    sequenceNumber,
                    focusDetail,
                    time,
                    root,
                    data,
                    sameScreen,
                    id );

        // Return a new envelope for the given event
        return new XInputDeviceButtonReleaseEventEnvelope( event1, serverIndex );
    }



    /**
     * Puts the body in readBody's exact order and widths, so a value written here is read back
     * unchanged there. focusDetail is not in this 28-byte body.
     */
    public static void writeBody( RawXInputDeviceButtonReleaseEvent event, XByteBuffer buffer )
    {

      // Write the time
        buffer.putCARD32asInt( event.time.value );


        // Write the root
        buffer.putCARD32asInt( event.root.xid );


        // Write the event
        buffer.putCARD32asInt( event.data.event.xid );


        // Write the child
        buffer.putCARD32asInt( event.data.child.xid );


        // Write the rootX
        buffer.putINT16asInt( event.data.rootX );


        // Write the rootY
        buffer.putINT16asInt( event.data.rootY );


        // Write the winX
        buffer.putINT16asInt( event.data.winX );


        // Write the winY
        buffer.putINT16asInt( event.data.winY );


        // Write the mask
        buffer.putCARD16( event.data.mask );


        // Write the sameScreen
        buffer.putCARD8asInt( event.sameScreen );


        // Write the id
        buffer.putCARD8asByte( event.id );

    }



    /**
     * Returns an XEvent envelope decoded from the given XDecodeBuffer
     * @param buffer - buffer from which the event is to be pulled
     * @return - resulting XInputDeviceButtonReleaseEventEnvelope
     */

    public static XInputDeviceButtonReleaseEventEnvelope decode( int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer )
    {

        // decode the focusDetail
        int focusDetail = buffer.decodeCARD8asInt();

        // decode the time
        int value = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        // Time is decoded at 32 bits using the timestamp cache kept in commonCache.
        RawTIMESTAMP time = new RawTIMESTAMP(value);


        // decode the root
        int xid = (buffer.readLowOrderNBits(1 ) == 1)
                      ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                      : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        // The single flag bit read before the root XID tells its width: 1 means 32 bits, and 0
        // means 29 bits. This is the reverse of the high-bit test in encode.
        RawWINDOW root = new RawWINDOW(xid);


        // decode the event
        int xid1 =  (buffer.readLowOrderNBits(1 ) == 1)
                       ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                       : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        // The event window shares windowCache with root and child, so the order root, then event,
        // then child must match encode.
        RawWINDOW event = new RawWINDOW(xid1);


        // decode the child
        int xid2 = (buffer.readLowOrderNBits(1 ) == 1)
                       ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                       : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        // The coordinate and mask caches are fetched by string keys naming the release event.
        // These keys differ from the press envelope's keys and must equal the keys used in encode.
        RawWINDOW child = new RawWINDOW(xid2);

    // decode the rootX
        int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.rootX",8), 16);


        // decode the rootY
        int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.rootY",8), 16);


        // decode the winX
        int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.winX",8), 16);


        // decode the winY
        int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.winY",8), 16);


        // decode the mask
        int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.mask",8), 16);

        // sameScreen is decoded as an XBoolean enum, and id as one byte. The client index comes
        // from clientCache.index.
        RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );

        // decode the sameScreen
        int sameScreen = buffer.decodeENUMasInt(XBoolean.class);


        // decode the id
        byte id = buffer.decodeCARD8asByte();


        // Build the event from the fields determined above
        RawXInputDeviceButtonReleaseEvent event1 = new RawXInputDeviceButtonReleaseEvent(
                clientCache.index,
                sendEvent,
                sequenceNumber,
                focusDetail,
                time,
                root,
                data,
                sameScreen,
                id );

        // Return a new envelope for the given event
        return new XInputDeviceButtonReleaseEventEnvelope( event1, serverIndex );
    }

    /**
     * Writes fields in decode's order: focusDetail, time, root, event, child, four coordinates,
     * mask, sameScreen, id. Reordering any one field shifts every later field when decode reads
     * the stream.
     */
    public static void encode( RawXInputDeviceButtonReleaseEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer )
    {
        // encode the focusDetail, XCARD8
        buffer.encodeCARD8asInt( event.focusDetail );

        // encode the time
        buffer.encodeCARD32asInt( event.time.value, clientCache.responseCache.commonCache.timestampCache, 32 );


        // encode the root
        if( ( event.root.xid & 0xE0000000 ) != 0 )
        {
            // A set bit among 29 to 31 (mask 0xE0000000) forces flag 1 and a 32-bit XID. For
            // example, 0x80000000 has bit 31 set and takes this branch.
            buffer.writeLowOrderNBits( 0x01, 1 );
            buffer.encodeCARD32asInt( event.root.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
            // The top three bits are clear, so flag 0 and 29 bits suffice. For example, 0x1FFFFFFF
            // is the largest XID sent this way.
            buffer.writeLowOrderNBits( 0x00, 1 );
            buffer.encodeCARD32asInt( event.root.xid, clientCache.responseCache.windowCache, 29 );
        }


        // encode the event

        if( ( event.data.event.xid & 0xE0000000 ) != 0 )
        {
            // The event window follows the same flag-then-value rule as root.
            buffer.writeLowOrderNBits( 0x01, 1 );
            buffer.encodeCARD32asInt( event.data.event.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
            buffer.writeLowOrderNBits( 0x00, 1 );
            buffer.encodeCARD32asInt( event.data.event.xid, clientCache.responseCache.windowCache, 29 );
        }


        // encode the child

        if( ( event.data.child.xid & 0xE0000000 ) != 0 )
        {
            // The child window follows the same rule and is encoded last of the three windows, as
            // decode expects.
            buffer.writeLowOrderNBits( 0x01, 1 );
            buffer.encodeCARD32asInt( event.data.child.xid, clientCache.responseCache.windowCache, 32 );
        }
        else
        {
            buffer.writeLowOrderNBits( 0x00, 1 );
            buffer.encodeCARD32asInt( event.data.child.xid, clientCache.responseCache.windowCache, 29 );
        }


    // Each signed 16-bit coordinate is encoded at 16 bits against a short cache named for its
    // field. The key strings must match decode's keys exactly.
    buffer.encodeINT16asInt( event.data.rootX, clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.rootX",8), 16 );
        buffer.encodeINT16asInt( event.data.rootY, clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.rootY",8), 16 );
        buffer.encodeINT16asInt( event.data.winX, clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.winX",8), 16 );
        buffer.encodeINT16asInt( event.data.winY, clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.winY",8), 16 );


        // The mask is encoded as an unsigned 16-bit value with its own keyed cache, after all four
        // coordinates.
        buffer.encodeCARD16( event.data.mask, clientCache.responseCache.getShortCache("RawXInputDeviceButtonReleaseEvent.data.mask", 8), 16 );


        // encode the sameScreen
        buffer.encodeENUMasInt( event.sameScreen, XBoolean.class );


        // encode the id
        buffer.encodeCARD8asByte( event.id );
    }


    /**
     * Hands the event and serverIndex to XEventEnvelope. serverIndex is not part of the written or
     * encoded data.
     */
    public XInputDeviceButtonReleaseEventEnvelope( RawXInputDeviceButtonReleaseEvent event, int serverIndex )
    {
        super( event, serverIndex );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFixedSize()
    {
        // The fixed size is 32 bytes on the wire. writeBody below requests 28 of them, the body
        // the static writeBody fills.
        return 32;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize()
    {
        // The total size equals the fixed size because the event has no variable-length part. The
        // encode override below ignores requestCache and relies only on clientCache.
        return 32;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody( OutputBuffer<XByteBuffer> output )
    {
        // get a buffer of the right size from the output
        XByteBuffer buffer = output.need( 28 );

        // write the value from the given object into the buffer
        writeBody( response, buffer );
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
    {
        // encode the object using the given encode buffer
        encode( response, clientCache, buffer );
    }
}
