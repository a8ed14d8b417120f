/*
 * Wraps an X GetFontPath request, which carries nothing beyond the request header. It offers the
 * same conversions as the other request envelopes: wire read and write, compressed decode and
 * encode, construction from arguments, and replay translation. Since the request has no fields,
 * each body-handling step is either empty or only builds a request from a client index and
 * sequence number. The static factory routes dispatch code keyed on GET_FONT_PATH to the static
 * methods here.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetFontPathRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetFontPathRequestEnvelope extends XRequestEnvelope<RawGetFontPathRequest> {
    /**
     * Factory for the GET_FONT_PATH opcode, with no minor opcode. readBody disregards detail and
     * length because there is no body to read.
     */
    public static final IRequestFactory<RawGetFontPathRequest> factory = new IRequestFactory<RawGetFontPathRequest>(){
        public OpCode getMajorOpCode() {
            return OpCode.GET_FONT_PATH;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }
        
        /**
         * Creates a new RequestEnvelope wrapper instance around the item.
         * @param item The request to wrap
         * @return The wrapper instance.
         */
        public GetFontPathRequestEnvelope create(RawGetFontPathRequest item) {
            return new GetFontPathRequestEnvelope(item);
        }

        /**
         * Reads the request body and returns a request envelope.
         * @param clientIndex The client offset
         * @param sequenceNumber The sequence number for the request
         * @param detail The request detail specified in the detail and length pair
         * @param length the length specified in the detail and length pair
         * @param in The input buffer.
         * @return The request envelope.
         */
        public GetFontPathRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
            return GetFontPathRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }
        
        public GetFontPathRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
            return GetFontPathRequestEnvelope.decode(sequenceNumber, state, clientState, in);
        }
        
        // There are no arguments to remap, so translation only replaces the client index and
        // sequence number with the translator's values.
        public RawGetFontPathRequest translate(RawGetFontPathRequest operation, ITranslator translator) {
            return new RawGetFontPathRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };

    /*
     * ArgList for GetFontPath Request
     * 
     */
    public static GetFontPathRequestEnvelope create(int clientIndex, long sequenceNumber) {
        // Builds an envelope from the client index and sequence number alone, the only data this
        // request has.
        RawGetFontPathRequest request = new RawGetFontPathRequest(clientIndex, sequenceNumber);
        return new GetFontPathRequestEnvelope(request);
    }
    
    public static GetFontPathRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer xbuf) throws ErrorException {
        // Nothing is read from the buffer because the request has no body.
        RawGetFontPathRequest request = new RawGetFontPathRequest(clientIndex, sequenceNumber);
        return new GetFontPathRequestEnvelope(request);
    }
    
    /**
     * Empty because there are no body bytes, matching the need(0) call in the instance writeBody.
     */
    public static void writeBody(RawGetFontPathRequest request, XByteBuffer xbuf) {
    }
    
    public static GetFontPathRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
        // Reads no bits from the compressed stream, matching encode, which writes none. The client
        // index comes from the forwarder client state.
        RawGetFontPathRequest request = new RawGetFontPathRequest(clientState.index, sequenceNumber);
        return new GetFontPathRequestEnvelope(request);
    }
    
    /**
     * Writes no bits, so the decoder on the other side must also read none for this request or the
     * stream would fall out of step.
     */
    public static void encode(RawGetFontPathRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
    }
    
    public GetFontPathRequestEnvelope(RawGetFontPathRequest request) {
        super(request);
    }

    /**
     * Kept in step with the factory's isSynchronous.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Only the 4-byte request header, an X request length of 1.
     */
    @Override
    public int getSize() {
        return 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> obuf) {
        // Asks for zero body bytes, then delegates to the empty static writer so the call pattern
        // matches the envelopes that do have bodies.
        XByteBuffer xbuf = obuf.need(0);
        GetFontPathRequestEnvelope.writeBody(request, xbuf);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
        GetFontPathRequestEnvelope.encode(request, clientState, state, out);
    }

}
