/*
 * Wraps the X GetWindowAttributes request, whose body is a single 32-bit window id. readBody and
 * writeBody move the id as a raw CARD32, and translate remaps it through the translator's XID
 * table. encode and decode compress it against the per-client window cache in
 * clientCache.requestCache. The compressed form is a one-bit tag followed by a 29-bit or 32-bit
 * cache-coded value, so encode and decode must agree on both the tag and the width.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGetWindowAttributesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetWindowAttributesRequestEnvelope extends XRequestEnvelope<RawGetWindowAttributesRequest>
{
    /**
     * Registered under OpCode.GET_WINDOW_ATTRIBUTES with no minor opcode, as sequence-numbered and
     * synchronous, matching the envelope's override.
     */
    static public final IRequestFactory<RawGetWindowAttributesRequest> factory = new IRequestFactory<RawGetWindowAttributesRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_WINDOW_ATTRIBUTES;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public GetWindowAttributesRequestEnvelope create(RawGetWindowAttributesRequest request) {
            return new GetWindowAttributesRequestEnvelope(request);
        }

        @Override
        public GetWindowAttributesRequestEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int totalSize,
                XByteBuffer buffer) throws ErrorException {
            return GetWindowAttributesRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetWindowAttributesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return GetWindowAttributesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // Produces a new request: the window id goes through translateXID, and the client index
        // and sequence number come from the translator rather than from the recorded request.
        @Override
        public RawGetWindowAttributesRequest translate(RawGetWindowAttributesRequest request, ITranslator translator) {
            int wid = translator.translateXID(request.wid.xid);
            return new RawGetWindowAttributesRequest(translator.getClientIndex(),
                                                     translator.getSequenceNumber(),
                                                     new RawWINDOW(wid));
        }
    };

    public static GetWindowAttributesRequestEnvelope create(int clientIndex,
                                                            long sequenceNumber,
                                                            RawWINDOW wid) {
        RawGetWindowAttributesRequest request = new RawGetWindowAttributesRequest(clientIndex,
                                                                                  sequenceNumber,
                                                                                  wid);
        return new GetWindowAttributesRequestEnvelope(request);
    }

    /**
     * Consumes one CARD32, the window id that writeBody writes; the detail and totalSize passed to
     * the factory are ignored.
     */
    public static GetWindowAttributesRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int wid = buffer.getCARD32asInt();
        RawGetWindowAttributesRequest request = new RawGetWindowAttributesRequest(clientIndex, sequenceNumber, new RawWINDOW(wid));
        return new GetWindowAttributesRequestEnvelope(request);
    }

    public static void writeBody(RawGetWindowAttributesRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.wid.xid);
    }

    public static GetWindowAttributesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        //Check to compress a Window (if highest bits are 000)
        //Tag on 1 bit to know if already encoded in 32 bits or 29 bits.
        int wid;
        // The tag bit must be read before the value because encode writes it first; a 1 selects
        // the full 32-bit width and a 0 the 29-bit width.
        if(decodeBuffer.readLowOrderNBits(1) ==1){
            wid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }else{
            wid = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        // The client index comes from clientCache.index, since decode takes none as a parameter.
        RawGetWindowAttributesRequest request = new RawGetWindowAttributesRequest(clientCache.index, sequenceNumber, new RawWINDOW(wid));
        return new GetWindowAttributesRequestEnvelope(request);
    }

    /**
     * Must mirror decode exactly: the tag bit first, then the value through the same windowCache
     * at the matching width.
     */
    public static void encode(RawGetWindowAttributesRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        //Check to compress a Window (if highest bits are 000)
        //Tag on 1 bit to know if encoded in 32 bits or 29 bits.
        if( (request.wid.xid & 0xE0000000) != 0){
            // Reached when any of the top three bits is set, e.g. xid 0xE0000005 masked with
            // 0xE0000000 gives a nonzero result; tag 1 tells decode to read all 32 bits.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
        }else{
            // Here the top three bits are all clear, e.g. xid 0x00400001 masked with 0xE0000000
            // gives 0, so 29 bits hold the id without losing anything.
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.wid.xid , clientCache.requestCache.windowCache, 29);
        }
    }

    public GetWindowAttributesRequestEnvelope(RawGetWindowAttributesRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 8 bytes: the 4-byte request header plus the 4-byte window id.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves the 4 body bytes that writeBody fills with the window id.
        XByteBuffer buffer = outputBuffer.need(4);
        GetWindowAttributesRequestEnvelope.writeBody(super.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        GetWindowAttributesRequestEnvelope.encode(super.request, clientCache, requestCache, encodeBuffer);
    }
}
