/*
 * Wraps the MappingNotify event so it can be relayed in two forms: raw wire bytes through readBody
 * and writeBody, and compact form through decode and encode. The shared factory lets callers reach
 * the static readers without an instance, and every path builds a RawMappingNotifyEvent and wraps
 * it with a server index. The raw body is the request, the first keycode and the count as one byte
 * each, then 25 pad bytes. The encoder and decoder must mirror each other in order, widths and
 * cache keys, or later fields are read out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.event.RawMappingNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for the MappingNotify event.
 */
public final class MappingNotifyEventEnvelope extends XEventEnvelope<RawMappingNotifyEvent>
{
    /**
     * MappingNotifyEventEnvelope fixed size.
     */
    public static final int MappingNotifyEventFixedSize = 32;

    /**
     * MappingNotifyEventEnvelope factory.
     */
    public static final IEventFactory<RawMappingNotifyEvent> factory = new IEventFactory<RawMappingNotifyEvent>() {

        @Override
        public EventCode getEventCode() {
            return EventCode.MappingNotify;
        }

        @Override
        public boolean hasSequenceNumber() {
            // Tells the caller that the header of this event carries a sequence number, which is
            // passed on to readBody and decode.
            return true;
        }

        @Override
        public int getFixedSize() {
            return MappingNotifyEventEnvelope.MappingNotifyEventFixedSize;
        }

        @Override
        public MappingNotifyEventEnvelope create(int serverIndex, RawMappingNotifyEvent event) {
            return new MappingNotifyEventEnvelope(event, serverIndex);
        }
        
        // The detail byte is not used by this event; clientIndex becomes the destination index of
        // the raw event.
        @Override
        public MappingNotifyEventEnvelope readBody(int serverIndex, int clientIndex,
                boolean propagate, byte detail, long sequenceNumber,
                XByteBuffer inBuffer) {

            return MappingNotifyEventEnvelope
                    .readBody(serverIndex, clientIndex, propagate, sequenceNumber, inBuffer);
        }
        
        @Override
        public MappingNotifyEventEnvelope decode(int decodeServerIndex,
                boolean propagate, long sequenceNumber,
                ForwarderClientState clientState, XDecodeBuffer decodeBuffer) 
        {
            // decodeServerIndex becomes the server index of the envelope, while the destination
            // index is taken from the client state inside decode.
            return MappingNotifyEventEnvelope.decode(decodeServerIndex, propagate, sequenceNumber, clientState, decodeBuffer);
        }
    };

    
    /**
     * Creates a RawMappingNotifyEventEnvelope.
     * @param eventServerIndex serverIndex
     * @param destinationServerIndex destination client index
     * @param propagate true / false
     * @param sequenceNumber client sequence number
     * @param request request
     * @param firstKeyCode firstKeyCode
     * @param count count 
     * @return new RawMappingNotifyEventEnvelope
     */
    public static MappingNotifyEventEnvelope create(int eventServerIndex, int destinationServerIndex, boolean propagate, long sequenceNumber, int request, RawKEYCODE firstKeyCode, int count)
    {
        // eventServerIndex is kept by the envelope, while destinationServerIndex is stored in the
        // raw event itself.
        RawMappingNotifyEvent rawEvent = new RawMappingNotifyEvent(destinationServerIndex, propagate, sequenceNumber, request, firstKeyCode, count);
        return new MappingNotifyEventEnvelope(rawEvent, eventServerIndex);
    }
    
    
    /**
     * Read the rest of a RawMappingNotifyEventEnvelope.
     * @param serverIndex serverIndex
     * @param destinationServerIndex destinationServerIndex
     * @param propagate propagate
     * @param sequenceNumber sequenceNumber
     * @param inBuffer inBuffer
     * @return RawMappingNotifyEventEnvelope
     */
    public static MappingNotifyEventEnvelope readBody(int serverIndex, int destinationServerIndex, boolean propagate, long sequenceNumber, XByteBuffer inBuffer)
    {
        // The three fields are read in wire order, and writeBody must write them in this same
        // order.
        int request = inBuffer.getCARD8asInt();
        // The keycode is kept as a raw byte, so a value above 127 is held as a negative byte and
        // is not widened here.
        RawKEYCODE firstKeyCode = new RawKEYCODE(inBuffer.getCARD8asByte());
        int count = inBuffer.getCARD8asInt();
        // unused padding (25 bytes)
        inBuffer.skipPAD8(25);
        
        RawMappingNotifyEvent rawEvent = new RawMappingNotifyEvent(destinationServerIndex, propagate, sequenceNumber, request, firstKeyCode, count);
        return new MappingNotifyEventEnvelope(rawEvent, serverIndex);
    }
    
    public static void writeBody(RawMappingNotifyEvent event, XByteBuffer outBuffer)
    {
        outBuffer.putCARD8asInt(event.request);
        outBuffer.putCARD8asByte(event.firstKeyCode.value);
        outBuffer.putCARD8asInt(event.count);
        
        // The 25 pad bytes bring the body to 28 bytes (3 + 25), matching need(28) in the instance
        // writeBody and the fixed size of 32.
        outBuffer.putPAD8(25);
    }
    
    /**
     * Decodes the body portion of an MappingNotifyEvent.
     * @param serverIndex serverIndex
     * @param propagate propagate
     * @param sequenceNumber sequenceNumber
     * @param decodeState decodeState
     * @param decodeBuffer decodeBuffer
     * @return RawMappingNotifyEventEnvelope
     */
    public static MappingNotifyEventEnvelope decode(int serverIndex, boolean propagate, long sequenceNumber, ForwarderClientState decodeState, XDecodeBuffer decodeBuffer)
    {
        // Request and count are decoded without a cache, so they must be read in the same order
        // that encode writes them.
        int request = decodeBuffer.decodeCARD8asInt();
        // The cache key string and the 8-bit width must match encode exactly, since both sides
        // reach the same named byte cache in the response cache of the client state.
        RawKEYCODE firstKeyCode = new RawKEYCODE(decodeBuffer.decodeCARD8asByte(decodeState.responseCache.getByteCache("RawMappingNotifyEvent.firstKeyCode.value", 8), 8));
        int count = decodeBuffer.decodeCARD8asInt();
        
        // Unlike readBody, the destination index comes from decodeState.index and not from a
        // parameter.
        RawMappingNotifyEvent event = new RawMappingNotifyEvent(decodeState.index, propagate, sequenceNumber, request, firstKeyCode, count);
        return new MappingNotifyEventEnvelope(event, serverIndex);
    }
    
    public static void encode(RawMappingNotifyEvent event, ForwarderClientState encodeState, XEncodeBuffer encodeBuffer)
    {
        encodeBuffer.encodeCARD8asInt(event.request);
        // The keycode goes through the shared byte cache, so encode and decode calls must keep the
        // cache states of both ends in step.
        encodeBuffer.encodeCARD8asByte(event.firstKeyCode.value, encodeState.responseCache.getByteCache("RawMappingNotifyEvent.firstKeyCode.value", 8), 8);
        encodeBuffer.encodeCARD8asInt(event.count);
    }
    
    /**
     * Constructs a MappingNotifyEventEnvelope.
     * @param event event
     * @param serverIndex serverIndex
     */
    public MappingNotifyEventEnvelope(RawMappingNotifyEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public int getFixedSize() 
    {
       return MappingNotifyEventFixedSize;
    }

    @Override
    public int getSize() 
    {
        // The event has no variable part, so its size is always the fixed 32 bytes.
        return getFixedSize();
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outbuffer) 
    {
        // Reserves the 28 body bytes in one block before the static writer fills them.
        XByteBuffer buff = outbuffer.need(28);
        writeBody(response, buff);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState encodeState, XEncodeBuffer encodeBuffer) {
        // Delegates to the static encode, passing the wrapped event held in response.
        encode(response, encodeState, encodeBuffer);
    }

}
