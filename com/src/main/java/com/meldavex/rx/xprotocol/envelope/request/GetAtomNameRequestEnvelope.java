/*
 * Wraps an X GetAtomName request, whose body is a single 32-bit atom ID, and converts it between
 * several forms: raw wire bytes (readBody and writeBody), the compressed stream (decode and
 * encode), a request built from arguments (create), and a replay copy remapped by a translator.
 * The static factory gives generic dispatch code, keyed on the GET_ATOM_NAME opcode, access to
 * these static methods. The compressed form goes through the per-client request cache, so encode
 * on one side and decode on the other must run in the same order against matching cache state.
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
import com.meldavex.rx.xserver.clientconnector.request.RawGetAtomNameRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetAtomNameRequestEnvelope extends XRequestEnvelope<RawGetAtomNameRequest> {
    /**
     * Factory for the GET_ATOM_NAME opcode. It has no minor opcode, and readBody ignores the
     * detail byte and length because the body is always exactly one CARD32.
     */
    public static final IRequestFactory<RawGetAtomNameRequest> factory = new IRequestFactory<RawGetAtomNameRequest>(){
        public OpCode getMajorOpCode() {
            return OpCode.GET_ATOM_NAME;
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
        public GetAtomNameRequestEnvelope create(RawGetAtomNameRequest item) {
            return new GetAtomNameRequestEnvelope(item);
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
        public GetAtomNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
            return GetAtomNameRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }
        
        public GetAtomNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
            return GetAtomNameRequestEnvelope.decode(sequenceNumber, state, clientState, in);
        }
        
        // For replay, the recorded atom ID is mapped through the translator. The client index and
        // sequence number come from the translator, not from the recorded request.
        public RawGetAtomNameRequest translate(RawGetAtomNameRequest operation, ITranslator translator) {
            int atomid = translator.translateAtom(operation.atomID.value);
            RawATOM atom = new RawATOM(atomid);
            return new RawGetAtomNameRequest(translator.getClientIndex(), translator.getSequenceNumber(), atom);
        }
    };

    /*
     * ArgList for AtomName Request
     * 
     */
    public static GetAtomNameRequestEnvelope create(int clientIndex, long sequenceNumber, RawATOM atomid) {
        // Builds an envelope straight from arguments, with no buffer involved.
        RawGetAtomNameRequest request = new RawGetAtomNameRequest(clientIndex, sequenceNumber, atomid);
        return new GetAtomNameRequestEnvelope(request);
    }
    
    public static GetAtomNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer xbuf) throws ErrorException {
        // The body holds only the atom ID, read as one CARD32.
        int value = xbuf.getCARD32asInt();
        RawATOM atomid = new RawATOM(value);
        RawGetAtomNameRequest request = new RawGetAtomNameRequest(clientIndex, sequenceNumber, atomid);
        return new GetAtomNameRequestEnvelope(request);
    }
    
    public static void writeBody(RawGetAtomNameRequest request, XByteBuffer xbuf) {
        xbuf.putCARD32asInt(request.atomID.value);
    }
    
    public static GetAtomNameRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry state, ForwarderClientState clientState, XDecodeBuffer in) {
        // The cache key string and the parameters 32 and 0x7 must match encode exactly. Otherwise
        // the two ends would consult different cache entries and decode a different atom ID than
        // was sent.
        int value = in.decodeCARD32asInt(clientState.requestCache.getIntCache("RawGetAtomNameRequest.atomID.value", 0, 0x7), 32, 0x7);
        RawATOM atomid = new RawATOM(value);
        // The client index comes from the forwarder client state; the queue entry parameter is not
        // used.
        RawGetAtomNameRequest request = new RawGetAtomNameRequest(clientState.index, sequenceNumber, atomid);
        return new GetAtomNameRequestEnvelope(request);
    }
    
    public static void encode(RawGetAtomNameRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
        // Mirror of decode, using the same cache key, bit width and mask, so a value encoded here
        // is restored unchanged on the decoding side.
        out.encodeCARD32asInt(request.atomID.value, clientState.requestCache.getIntCache("RawGetAtomNameRequest.atomID.value", 0, 0x7), 32, 0x7);
    }
    
    public GetAtomNameRequestEnvelope(RawGetAtomNameRequest request) {
        super(request);
    }

    /**
     * Kept in step with the factory's isSynchronous, which also returns true.
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Total size in bytes: a 4-byte request header plus the 4-byte atom ID, an X request length of
     * 2 four-byte units.
     */
    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> obuf) {
        // Reserves exactly the 4 body bytes that the static writeBody fills.
        XByteBuffer xbuf = obuf.need(4);
        GetAtomNameRequestEnvelope.writeBody(request, xbuf);
    }

    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry state, XEncodeBuffer out) {
        GetAtomNameRequestEnvelope.encode(request, clientState, state, out);
    }

}
