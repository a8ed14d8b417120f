/*
 * Wraps the X GetSelectionOwner request, whose only field is a 32-bit selection atom. readBody and
 * writeBody copy the atom as a plain CARD32 in the 4-byte body. encode and decode compress it
 * through a per-client integer cache held in clientCache.requestCache, and the factory's translate
 * remaps it through the translator's atom table. The factory ties these static methods to the
 * generic request machinery under OpCode.GET_SELECTION_OWNER.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.RawGetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetSelectionOwnerRequestEnvelope extends XRequestEnvelope<RawGetSelectionOwnerRequest>
{
    /**
     * Declares the request synchronous and sequence-numbered with no minor opcode; the envelope's
     * isSynchronous override returns the same value.
     */
    static public final IRequestFactory<RawGetSelectionOwnerRequest> factory = new IRequestFactory<RawGetSelectionOwnerRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_SELECTION_OWNER;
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
        public GetSelectionOwnerRequestEnvelope create(RawGetSelectionOwnerRequest request) {
            return new GetSelectionOwnerRequestEnvelope(request);
        }

        @Override
        public GetSelectionOwnerRequestEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int totalSize,
                XByteBuffer buffer) throws ErrorException {
            return GetSelectionOwnerRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GetSelectionOwnerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
            return GetSelectionOwnerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
        }

        // Builds a fresh request rather than editing the given one: the atom value goes through
        // translateAtom, and the client index and sequence number come from the translator.
        @Override
        public RawGetSelectionOwnerRequest translate(RawGetSelectionOwnerRequest request, ITranslator translator) {
            int selectionValue = translator.translateAtom(request.selectionValue.value);
            return new RawGetSelectionOwnerRequest(translator.getClientIndex(),
                                                   translator.getSequenceNumber(),
                                                   new RawATOM(selectionValue));
        }
    };


    public static GetSelectionOwnerRequestEnvelope create(int clientIndex,
                                                          long sequenceNumber,
                                                          RawATOM selectionValue) {
        RawGetSelectionOwnerRequest request = new RawGetSelectionOwnerRequest(clientIndex,
                                                                              sequenceNumber,
                                                                              selectionValue);
        return new GetSelectionOwnerRequestEnvelope(request);
    }

    /**
     * Reads exactly one CARD32 from the buffer, the body that writeBody emits; the detail and
     * totalSize passed to the factory are not consulted.
     */
    public static GetSelectionOwnerRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int selectionValue = buffer.getCARD32asInt();
        RawGetSelectionOwnerRequest request = new RawGetSelectionOwnerRequest(clientIndex, sequenceNumber, new RawATOM(selectionValue));
        return new GetSelectionOwnerRequestEnvelope(request);
    }

    public static void writeBody(RawGetSelectionOwnerRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.selectionValue.value);
    }

    public static GetSelectionOwnerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
        // Compress a Selection (32 bits, using 7)
        int selectionValue = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawGetSelectionOwnerRequest.selectionValue.value", 0, 7), 32, 7);
        // The client index comes from clientCache.index, since decode receives no client index as
        // a parameter.
        RawGetSelectionOwnerRequest request = new RawGetSelectionOwnerRequest(clientCache.index, sequenceNumber, new RawATOM(selectionValue));
        return new GetSelectionOwnerRequestEnvelope(request);
    }

    public static void encode(RawGetSelectionOwnerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        // Compress a Selection (32 bits, using 7)
        encodeBuffer.encodeCARD32asInt(request.selectionValue.value, clientCache.requestCache.getIntCache("RawGetSelectionOwnerRequest.selectionValue.value", 0, 7), 32, 7);
    }

    public GetSelectionOwnerRequestEnvelope(RawGetSelectionOwnerRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * 8 bytes: the 4-byte request header plus the 4-byte atom written by writeBody.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves the 4 body bytes that writeBody fills with the atom; this method does not write
        // the header.
        XByteBuffer buffer = outputBuffer.need(4);
        GetSelectionOwnerRequestEnvelope.writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer) {
        GetSelectionOwnerRequestEnvelope.encode(this.request, clientCache, requestCache, encodeBuffer);
    }


}
