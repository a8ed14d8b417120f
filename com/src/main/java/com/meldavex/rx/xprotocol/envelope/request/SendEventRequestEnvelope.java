/*
 * Wraps a SendEvent request, whose propagate flag sits in the header's detail byte and whose body
 * carries a destination window, an event mask, event code, detail, sequence and a block of event
 * data. It converts this request between three forms. readBody and writeBody use the plain byte
 * layout after the header. decode and encode use a compressed stream that caches only the
 * destination window. translate remaps the destination for replay. The static factory lets generic
 * dispatch reach these methods by opcode, and instance methods forward to the static ones with the
 * wrapped request.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofEVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawSendEventRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SendEventRequestEnvelope extends XRequestEnvelope<RawSendEventRequest>
{

    /**
     * Stateless shared factory. readBody passes the detail byte on because propagate is stored
     * there.
     */
    public static final IRequestFactory<RawSendEventRequest> factory =
            new IRequestFactory<RawSendEventRequest>()
            {
                @Override public OpCode getMajorOpCode()
                {
                    return OpCode.SEND_EVENT;
                }

                @Override public Enum getMinorOpCode()
                {
                    return null;
                }

                @Override public boolean hasSequenceNumber()
                {
                    return true;
                }

                @Override public boolean isSynchronous()
                {
                    return false;
                }

                @Override public SendEventRequestEnvelope create(RawSendEventRequest req)
                {
                    return new SendEventRequestEnvelope(req);
                }

                @Override
                public SendEventRequestEnvelope readBody(int clientId, long sequenceNumber, byte detail, int returnedBytes, final XByteBuffer byteBuffer) throws ErrorException
                {
                    return SendEventRequestEnvelope.readBody(clientId, sequenceNumber, detail, returnedBytes, byteBuffer);
                }

                @Override
                public SendEventRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
                {
                    return SendEventRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, compBuf);
                }

                @Override
                public RawSendEventRequest translate(final RawSendEventRequest request, final ITranslator translator)
                {
                    // Only the destination XID is remapped. The event mask, code, detail, sequence
                    // and eventData are passed on as given, while client index and sequence number
                    // come from the translator.
                    int xid = translator.translateXID(request.destination.xid);
                    RawWINDOW destination = new RawWINDOW(xid);
                    return new RawSendEventRequest(
                            translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            request.propagate,
                            destination,
                            request.events,
                            request.eventCode,
                            request.eventDetail,
                            request.eventSequence,
                            request.eventData);
                }
            };

    /**
     * Fixed part is 16 bytes: the 4-byte header, 4 for destination, 4 for the event mask, 1 each
     * for code and detail, and 2 for the sequence. The eventData length is added, plus whatever
     * XByteBuffer.pad returns for that length.
     */
    static public int getSize(RawSendEventRequest req)
    {
        int size=16;
        // ---- eventData'size ---- 
        size+=req.eventData.length;
        size += XByteBuffer.pad(req.eventData.length);
        return size;
    }

    static public SendEventRequestEnvelope create(int clientId, long sequenceNumber, int propagate, RawWINDOW destination, RawSETofEVENT events, int eventCode, int eventDetail, int eventSequence, byte[] eventData)
    {
        RawSendEventRequest req = new RawSendEventRequest(clientId, sequenceNumber, propagate, destination, events, eventCode, eventDetail, eventSequence, eventData);
        return new SendEventRequestEnvelope(req);
    }
    
    static public SendEventRequestEnvelope readBody(int clientId, long sequenceNumber, byte detail, int returnedBytes, final XByteBuffer byteBuffer) throws ErrorException
    {
        // ---- propagate ----
        int propagate = (int)(detail & 0XFF);
        // ---- destination ----
        int i = byteBuffer.getCARD32asInt();
        RawWINDOW destination = new RawWINDOW(i);
        // ---- events ----
        int temp = byteBuffer.getCARD32asInt();
        RawSETofEVENT events = new RawSETofEVENT(temp);
        // ---- eventCode ----
        int eventCode = byteBuffer.getCARD8asInt();
        // ---- eventDetail ----
        int eventDetail = byteBuffer.getCARD8asInt();
        // ---- eventSequence ----
        int eventSequence = (int) byteBuffer.getCARD16();
        // ---- eventData ----
        byte[] eventData = new byte[28];
        byteBuffer.getLISTofINT8(eventData, true);
        RawSendEventRequest req = new RawSendEventRequest(clientId, sequenceNumber, propagate, destination, events, eventCode, eventDetail, eventSequence, eventData);
        return new SendEventRequestEnvelope(req);
    }

    /**
     * propagate is not written here. readBody takes it from the header's detail byte, which is
     * outside this body.
     */
    static public void writeBody(RawSendEventRequest req, XByteBuffer byteBuffer)
    {
        // ---- destination ----
        byteBuffer.putCARD32asInt(req.destination.xid);
        // ---- events ----
        byteBuffer.putCARD32asInt(req.events.value);
        // ---- eventCode ----
        byteBuffer.putCARD8asInt(req.eventCode);
        // ---- eventDetail ----
        byteBuffer.putCARD8asInt(req.eventDetail);
        // ---- eventSequence ----
        byteBuffer.putCARD16(req.eventSequence);
        // ---- eventData ----
        byteBuffer.putLISTofINT8(req.eventData, true);
    }

    static public SendEventRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
    {
        // ---- propagate ----
        int propagate = compBuf.decodeENUMasInt(XBoolean.class);
        // ---- destination ----
        int i;
        // Uses the same one-bit flag as encode: 1 means a full 32-bit id, 0 means 29 bits through
        // the window cache.
        if (compBuf.readLowOrderNBits(1) == 1)
        {
            i = compBuf.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else
        {
            i = compBuf.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW destination = new RawWINDOW(i);
        // ---- events ----
        int temp = compBuf.decodeCARD32asInt();
        RawSETofEVENT events = new RawSETofEVENT(temp);
        // ---- eventCode ----
        int eventCode;
        eventCode = compBuf.decodeCARD8asInt();
        // ---- eventDetail ----
        int eventDetail;
        eventDetail = compBuf.decodeCARD8asInt();
        // ---- eventSequence ----
        int eventSequence;
        eventSequence = (int) compBuf.decodeCARD16();
        // ---- eventData ----
        byte[] eventData;
        // Always decodes 28 bytes of data. encode writes the whole eventData array, so both sides
        // agree only when that array holds 28 bytes.
        eventData = compBuf.decodeLISTofINT8(28);
        RawSendEventRequest req = new RawSendEventRequest(clientCache.index, sequenceNumber, propagate, destination, events, eventCode, eventDetail, eventSequence, eventData);
        return new SendEventRequestEnvelope(req);
    }

    /**
     * Field order and the window flag rule must mirror decode exactly, or every later field is
     * misread.
     */
    static public void encode(RawSendEventRequest req, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,  XEncodeBuffer compBuf)
    {
        // ---- propagate ----

        compBuf.encodeENUMasInt(req.propagate, XBoolean.class);
        // ---- destination ----

        if ((req.destination.xid & 0xE0000000) != 0)
        {
            compBuf.writeLowOrderNBits(1, 1);
            compBuf.encodeCARD32asInt(req.destination.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            compBuf.writeLowOrderNBits(0, 1);
            compBuf.encodeCARD32asInt(req.destination.xid, clientCache.requestCache.windowCache, 29);
        }
        // ---- events ----

        compBuf.encodeCARD32asInt(req.events.value);
        // ---- eventCode ----

        compBuf.encodeCARD8asInt(req.eventCode);
        // ---- eventDetail ----

        compBuf.encodeCARD8asInt(req.eventDetail);
        // ---- eventSequence ----

        compBuf.encodeCARD16(req.eventSequence);
        // ---- eventData ----

        compBuf.encodeLISTofINT8(req.eventData);
    }

    /************************************
     * Begin class methods / classes
     ***********************************/

    
    public SendEventRequestEnvelope(RawSendEventRequest req)
    {
        super(req);
    }
    
    @Override
    public int getSize()
    {
        return getSize(request);
    }
    
    @Override
    public void writeBody(OutputBuffer <XByteBuffer> outputBuffer)
    {
        // The header is written elsewhere, so 4 bytes less than getSize are reserved for the body.
        final int remainingBytes = getSize(request) - 4;
        final XByteBuffer bb = outputBuffer.need(remainingBytes);
        writeBody(request, bb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer compBuf)
    {
        encode(request, clientCache, requestCache, compBuf);
    }


    /************************************
     * End class methods / classes
     ***********************************/

}
