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
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyboardRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This request ungrabs the keyboard and any queued events.
 */
public final class UngrabKeyboardRequestEnvelope extends XRequestEnvelope<RawUngrabKeyboardRequest> {

    /**
     * Factory for the UNGRAB_KEYBOARD opcode. Each method forwards to a static method of this
     * class, so the wire path, the compressed path and the playback path all share one body
     * layout.
     */
    public static final IRequestFactory<RawUngrabKeyboardRequest> factory = new IRequestFactory<RawUngrabKeyboardRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNGRAB_KEYBOARD;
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
        public UngrabKeyboardRequestEnvelope create(RawUngrabKeyboardRequest in) {
            return new UngrabKeyboardRequestEnvelope(in);
        }

        // The header's data byte and size are not consulted, because the body is always one CARD32
        // timestamp.
        @Override
        public UngrabKeyboardRequestEnvelope readBody(int client, long seqNum,
                                                      byte data, int size,
                                                      XByteBuffer buf) throws ErrorException {
            return UngrabKeyboardRequestEnvelope.readBody(client, seqNum, buf);
        }

        @Override
        public UngrabKeyboardRequestEnvelope decode(long sequenceNumber,
                                                    SequenceNumberQueueEntry seqNumEntry,
                                                    ForwarderClientState clientState,
                                                    XDecodeBuffer buf) {
            return UngrabKeyboardRequestEnvelope.decode(sequenceNumber, seqNumEntry, clientState, buf);
        }

        // For playback, only the client index and sequence number are replaced with the
        // translator's. The timestamp is passed through unchanged.
        @Override
        public RawUngrabKeyboardRequest translate(RawUngrabKeyboardRequest request, ITranslator translator) {
            return new RawUngrabKeyboardRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                request.ungrabTime);
        }
    };
    
    /**
     * Create a new UngrabKeyboardRequestEnvelope.
     */
    public static UngrabKeyboardRequestEnvelope create(int client, long sequenceNum,
        RawTIMESTAMP ungrabTime) {
        RawUngrabKeyboardRequest newjr = new RawUngrabKeyboardRequest(client, sequenceNum, ungrabTime);
        return new UngrabKeyboardRequestEnvelope(newjr);
    }

    /**
     * Read the body of an UngrabKeyboard request and create a new UngrabKeyboardRequestEnvelope
     * from it.
     * 
     * @param clientIndex the index of the client session sending the body
     * @param sequenceNumber the sequence number of the request
     * @param buf buffer to read the body from.
     */
    public static UngrabKeyboardRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        XByteBuffer buf) throws ErrorException {
        int tmp;

        // The CARD32 is held in a Java int, so times of 2^31 or more read as negative (0xFFFFFFFF
        // becomes -1). writeBody puts the same 32 bits back.
        tmp = buf.getCARD32asInt();

        RawTIMESTAMP ungrabTime = new RawTIMESTAMP(tmp);
        
        RawUngrabKeyboardRequest newLd = new 
            RawUngrabKeyboardRequest(clientIndex, sequenceNumber, ungrabTime);
        return new UngrabKeyboardRequestEnvelope(newLd);

    }

    /**
     * Write the body of the given message to the given buffer.
     * 
     * @param out the request to write.  Cannot be null
     * @param buf the byte buffer to write the body to.  Cannot be null.
     */
    public static void writeBody(RawUngrabKeyboardRequest out, XByteBuffer buf) {
        buf.putCARD32asInt(out.ungrabTime.value);
    }

   
    /**
     * Decode a compressed request body and create a new UngrabKeyboardRequestEnvelope.
     * 
     * @param sequenceNumber the sequence number of the request
     * @param requestCache the sequence number queue entry (unused)
     * @param clientState the state object, never null
     * @param protocolBuf the buffer to decode the body from, never null
     * @return a new UngrabKeyboardRequestEnvelope, never null 
     */
    public static UngrabKeyboardRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientState,
                                                       XDecodeBuffer protocolBuf) {
                                                    
        // This must use the same cache and the same 32-bit width as encode. Both sides keep the
        // cache in per-client state, so calls must also happen in the same order, or every later
        // value decodes wrong.
        int ungrabTime = 
            protocolBuf.decodeCARD32asInt(clientState.requestCache.commonCache.timestampCache, 32);
        RawUngrabKeyboardRequest newRequest = new RawUngrabKeyboardRequest(clientState.index,
            sequenceNumber, new RawTIMESTAMP(ungrabTime));
        UngrabKeyboardRequestEnvelope envelope = new UngrabKeyboardRequestEnvelope(newRequest);

        return envelope;
    }
    
    /**
     * Compresses the body by passing the timestamp through the client's timestamp cache at full
     * 32-bit width. This must mirror decode exactly; requestCache is not used.
     */
    public static void encode(RawUngrabKeyboardRequest request, ForwarderClientState clientState,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer protocolBuf) {
        protocolBuf.encodeCARD32asInt(request.ungrabTime.value, clientState.requestCache.commonCache.timestampCache,
            32);
    }

    /**
     * Construct a new UngrabKeyboardRequestEnvelope.
     * @param request the request to wrap.  Cannot be null
     */
    public UngrabKeyboardRequestEnvelope(RawUngrabKeyboardRequest request) {
        super(request);
    }

    /**
     * 8 bytes is the 4-byte request header plus the 4-byte timestamp body. It must stay equal to 4
     * plus the amount reserved in writeBody.
     */
    @Override
    public int getSize() {
        return 8;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserve exactly the 4 bytes that the static writeBody puts.
        XByteBuffer buf = output.need(4);
        UngrabKeyboardRequestEnvelope.writeBody(request, buf);
    }
    
    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuf) {
        UngrabKeyboardRequestEnvelope.encode(request, clientState, requestCache, encodeBuf);
    }
}
