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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabPointerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This request releases the pointer and any queued events if you actively grabbed the pointer 
 * using XGrabPointer(), XGrabButton(), or from a normal button press.
 */
public final class UngrabPointerRequestEnvelope extends XRequestEnvelope<RawUngrabPointerRequest> {

    /**
     * Factory for the UNGRAB_POINTER opcode. Every method delegates to the static methods below,
     * so reading, decoding and playback translation use one body layout.
     */
    public static final IRequestFactory<RawUngrabPointerRequest> factory = new IRequestFactory<RawUngrabPointerRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNGRAB_POINTER;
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
            return false;
        }

        @Override
        public UngrabPointerRequestEnvelope create(RawUngrabPointerRequest in) {
            return new UngrabPointerRequestEnvelope(in);
        }

        // The data byte and size from the header are ignored, because the body is a fixed single
        // CARD32 timestamp.
        @Override
        public UngrabPointerRequestEnvelope readBody(int client, long seqNum,
                                                     byte data, int size,
                                                     XByteBuffer buf) throws ErrorException {
            return UngrabPointerRequestEnvelope.readBody(client, seqNum, buf);
        }

        @Override
        public UngrabPointerRequestEnvelope decode(long sequenceNumber,
                                                   SequenceNumberQueueEntry seqNumEntry,
                                                   ForwarderClientState clientState,
                                                   XDecodeBuffer buf) {
            return UngrabPointerRequestEnvelope.decode(sequenceNumber, seqNumEntry, clientState, buf);
        }

        // Playback rewrites only the client index and sequence number; the recorded ungrab time is
        // kept as is.
        @Override
        public RawUngrabPointerRequest translate(RawUngrabPointerRequest request, ITranslator translator) {
            return new RawUngrabPointerRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                request.ungrabTime);
        }
    };
    
    /**
     * Create a new UngrabPointerRequestEnvelope.
     */
    public static UngrabPointerRequestEnvelope create(int client, long sequenceNum,
        RawTIMESTAMP ungrabTime) {
        RawUngrabPointerRequest newjr = new RawUngrabPointerRequest(client, sequenceNum, ungrabTime);
        return new UngrabPointerRequestEnvelope(newjr);
    }

    /**
     * Read the body of an UngrabPointer request and create a new UngrabPointerRequestEnvelope
     * from it.
     * 
     * @param clientIndex the index of the client session sending the body
     * @param sequenceNumber the sequence number of the request
     * @param buf buffer to read the body from.
     */
    public static UngrabPointerRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        XByteBuffer buf) throws ErrorException {
        int tmp;

        // The unsigned CARD32 is stored in a signed int, so 0x80000000 reads as -2147483648. The
        // bits survive unchanged when writeBody writes them back.
        tmp = buf.getCARD32asInt();

        RawTIMESTAMP ungrabTime = new RawTIMESTAMP(tmp);
        
        RawUngrabPointerRequest newLd = new 
            RawUngrabPointerRequest(clientIndex, sequenceNumber, ungrabTime);
        return new UngrabPointerRequestEnvelope(newLd);

    }

    /**
     * Write the body of the given message to the given buffer.
     * 
     * @param out the request to write.  Cannot be null
     * @param buf the byte buffer to write the body to.  Cannot be null.
     */
    public static void writeBody(RawUngrabPointerRequest out, XByteBuffer buf) {
        buf.putCARD32asInt(out.ungrabTime.value);
    }

   
    /**
     * Decode a compressed request body and create a new UngrabPointerRequestEnvelope.
     * 
     * @param sequenceNumber the sequence number of the request
     * @param requestCache the sequence number queue entry (unused)
     * @param clientState the state object, never null
     * @param protocolBuf the buffer to decode the body from, never null
     * @return a new UngrabPointerRequestEnvelope, never null 
     */
    public static UngrabPointerRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientState,
                                                       XDecodeBuffer protocolBuf) {
                                                    
        // The cache and the 32-bit width must match encode. The cache is per-client state, so
        // decoding out of order with encoding would corrupt this value and all later ones.
        int ungrabTime = 
            protocolBuf.decodeCARD32asInt(clientState.requestCache.commonCache.timestampCache, 32);
        RawUngrabPointerRequest newRequest = new RawUngrabPointerRequest(clientState.index,
            sequenceNumber, new RawTIMESTAMP(ungrabTime));
        UngrabPointerRequestEnvelope envelope = new UngrabPointerRequestEnvelope(newRequest);

        return envelope;
    }
    
    /**
     * Compresses the timestamp through the client's timestamp cache at 32 bits. The layout must
     * stay identical to decode; requestCache is unused.
     */
    public static void encode(RawUngrabPointerRequest request, ForwarderClientState clientState,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer protocolBuf) {
        protocolBuf.encodeCARD32asInt(request.ungrabTime.value, clientState.requestCache.commonCache.timestampCache,
            32);
    }

    /**
     * Construct a new UngrabPointerRequestEnvelope.
     * @param request the request to wrap.  Cannot be null
     */
    public UngrabPointerRequestEnvelope(RawUngrabPointerRequest request) {
        super(request);
    }

    /**
     * 4-byte header plus 4-byte timestamp gives 8. Changing the body size means changing this and
     * need(4) together.
     */
    @Override
    public int getSize() {
        return 8;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The amount reserved must equal what the static writeBody puts, which is one CARD32.
        XByteBuffer buf = output.need(4);
        UngrabPointerRequestEnvelope.writeBody(request, buf);
    }
    
    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuf) {
        UngrabPointerRequestEnvelope.encode(request, clientState, requestCache, encodeBuf);
    }
}
