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
import com.meldavex.rx.xserver.clientconnector.event.RawMapRequestEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for the MapRequest event.
 */
public final class MapRequestEventEnvelope extends XEventEnvelope<RawMapRequestEvent>
{
    /**
     * MapRequestEventEnvelope fixed size.
     */
    public static final int MapRequestEventFixedSize = 32;

    /**
     * MapRequestEventEnvelope factory.
     */
    public static final IEventFactory<RawMapRequestEvent> factory = new IEventFactory<RawMapRequestEvent>() {

        @Override
        public EventCode getEventCode() {
            return EventCode.MapRequest;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            return MapRequestEventEnvelope.MapRequestEventFixedSize;
        }

        @Override
        public MapRequestEventEnvelope create(int serverIndex, RawMapRequestEvent event) {
            return new MapRequestEventEnvelope(event, serverIndex);
        }
        
        // The detail byte is not used by this event and is dropped. clientIndex becomes the
        // event's destination index, while serverIndex stays on the envelope.
        @Override
        public MapRequestEventEnvelope readBody(int serverIndex, int clientIndex,
                boolean propagate, byte detail, long sequenceNumber,
                XByteBuffer inBuffer) {

            return MapRequestEventEnvelope
                    .readBody(serverIndex, clientIndex, propagate, sequenceNumber, inBuffer);
        }
        
        @Override
        public MapRequestEventEnvelope decode(int decodeServerIndex,
                boolean propagate, long sequenceNumber,
                ForwarderClientState clientState, XDecodeBuffer decodeBuffer) 
        {
            return MapRequestEventEnvelope.decode(decodeServerIndex, propagate, sequenceNumber, clientState, decodeBuffer);
        }
    };

    
    /**
     * Creates a RawMapRequestEventEnvelope.
     * @param eventServerIndex serverIndex
     * @param destinationServerIndex destination client index
     * @param propagate true / false
     * @param sequenceNumber client sequence number
     * @param parentWindow parentWindow
     * @param mappedWindow mappedWindow
     * @return new RawMapRequestEventEnvelope
     */
    public static MapRequestEventEnvelope create(int eventServerIndex, int destinationServerIndex, boolean propagate, long sequenceNumber, RawWINDOW parentWindow, RawWINDOW mappedWindow)
    {
        RawMapRequestEvent rawEvent = new RawMapRequestEvent(destinationServerIndex, propagate, sequenceNumber, parentWindow, mappedWindow);
        return new MapRequestEventEnvelope(rawEvent, eventServerIndex);
    }
    
    
    /**
     * Read the rest of a RawMapRequestEventEnvelope.
     * @param serverIndex serverIndex
     * @param destinationServerIndex destinationServerIndex
     * @param propagate propagate
     * @param sequenceNumber sequenceNumber
     * @param inBuffer inBuffer
     * @return RawMapRequestEventEnvelope
     */
    public static MapRequestEventEnvelope readBody(int serverIndex, int destinationServerIndex, boolean propagate, long sequenceNumber, XByteBuffer inBuffer)
    {
        // Fields are read as parent then window, the same order writeBody uses. With the 20 pad
        // bytes this consumes exactly the 28-byte body (4 + 4 + 20).
        RawWINDOW parentWindow = new RawWINDOW(inBuffer.getCARD32asInt());
        RawWINDOW window = new RawWINDOW(inBuffer.getCARD32asInt());
        
        // unused CARD32 * 5
        inBuffer.skipPAD8(20);
        
        RawMapRequestEvent rawEvent = new RawMapRequestEvent(destinationServerIndex, propagate, sequenceNumber, parentWindow, window);
        return new MapRequestEventEnvelope(rawEvent, serverIndex);
    }
    
    /**
     * Writes the 28-byte body: parent, window, then 20 pad bytes. The padding keeps the event at
     * its 32-byte fixed size.
     */
    public static void writeBody(RawMapRequestEvent event, XByteBuffer outBuffer)
    {
        outBuffer.putCARD32asInt(event.parent.xid);
        outBuffer.putCARD32asInt(event.window.xid);
        
        outBuffer.putPAD8(20);
    }
    
    /**
     * Decodes the body portion of an MapRequestEvent.
     * @param serverIndex serverIndex
     * @param propagate propagate
     * @param sequenceNumber sequenceNumber
     * @param decodeState decodeState
     * @param decodeBuffer decodeBuffer
     * @return RawMapRequestEventEnvelope
     */
    public static MapRequestEventEnvelope decode(int serverIndex, boolean propagate, long sequenceNumber, ForwarderClientState decodeState, XDecodeBuffer decodeBuffer)
    {
        // Both windows go through the same windowCache, so decode must consume them in exactly the
        // order encode writes them, parent first. Swapping them would mismatch the fields and the
        // cache state on the two ends.
        RawWINDOW parentWindow;
        
        // a set flag bit means the value was encoded with all 32 bits
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            parentWindow = new RawWINDOW(decodeBuffer.decodeCARD32asInt(decodeState.responseCache.windowCache, 32));
        } else
        {
            parentWindow = new RawWINDOW(decodeBuffer.decodeCARD32asInt(decodeState.responseCache.windowCache, 29));
        }
        
        RawWINDOW window;
        
        // a set flag bit means the value was encoded with all 32 bits
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            window = new RawWINDOW(decodeBuffer.decodeCARD32asInt(decodeState.responseCache.windowCache, 32));
        } else
        {
            window = new RawWINDOW(decodeBuffer.decodeCARD32asInt(decodeState.responseCache.windowCache, 29));
        }
        
        // The destination index comes from the decoding client state, not from a parameter. The
        // compressed form carries no padding, so none is skipped here, unlike readBody.
        RawMapRequestEvent event = new RawMapRequestEvent(decodeState.index, propagate, sequenceNumber, parentWindow, window);
        return new MapRequestEventEnvelope(event, serverIndex);
    }
    
    /**
     * Each window is written as a 1-bit width flag, then the value at 29 or 32 bits. For example,
     * xid 0x00200005 has its top 3 bits clear, so it is sent as flag 0 plus 29 bits. xid
     * 0xA0000005 needs flag 1 plus all 32 bits.
     */
    public static void encode(RawMapRequestEvent event, ForwarderClientState encodeState, XEncodeBuffer encodeBuffer)
    {
        // if any of the top 3 bits is set, encode all 32 bits
        if ((event.parent.xid & 0xE0000000) != 0) 
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(event.parent.xid, encodeState.responseCache.windowCache, 32);
        } else 
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(event.parent.xid, encodeState.responseCache.windowCache, 29);
        }
        
        // if any of the top 3 bits is set, encode all 32 bits
        if ((event.window.xid & 0xE0000000) != 0) 
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(event.window.xid, encodeState.responseCache.windowCache, 32);
        } else 
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(event.window.xid, encodeState.responseCache.windowCache, 29);
        }
    }
    
    /**
     * Constructs a MapRequestEventEnvelope.
     * @param event event
     * @param serverIndex serverIndex
     */
    public MapRequestEventEnvelope(RawMapRequestEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public int getFixedSize() 
    {
       return MapRequestEventFixedSize;
    }

    @Override
    public int getSize() 
    {
        // The event has no variable-length part, so its size is always the fixed 32 bytes.
        return getFixedSize();
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outbuffer) 
    {
        // Reserves the 28 body bytes. The other 4 of the 32 fixed bytes are not written by this
        // method.
        XByteBuffer buff = outbuffer.need(28);
        writeBody(response, buff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState encodeState, XEncodeBuffer encodeBuffer) {
        encode(response, encodeState, encodeBuffer);
    }

}
