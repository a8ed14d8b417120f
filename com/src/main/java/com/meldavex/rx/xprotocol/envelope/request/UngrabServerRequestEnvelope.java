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
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This request releases the X server and restarts processing
 * of other clients.
 */
public final class UngrabServerRequestEnvelope extends XRequestEnvelope<RawUngrabServerRequest> {

    /**
     * Factory for the UNGRAB_SERVER opcode. This request carries no fields, so every path below
     * only rebuilds the client index and sequence number.
     */
    public static final IRequestFactory<RawUngrabServerRequest> factory = new IRequestFactory<RawUngrabServerRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.UNGRAB_SERVER;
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
        public UngrabServerRequestEnvelope create(RawUngrabServerRequest in) {
            return new UngrabServerRequestEnvelope(in);
        }

        // The header's data byte and size are ignored, and nothing is read from buf, since the
        // body is empty.
        @Override
        public UngrabServerRequestEnvelope readBody(int client, long seqNum,
                                                     byte data, int size,
                                                     XByteBuffer buf) throws ErrorException {
            return UngrabServerRequestEnvelope.readBody(client, seqNum, buf);
        }

        @Override
        public UngrabServerRequestEnvelope decode(long sequenceNumber,
                                                   SequenceNumberQueueEntry seqNumEntry,
                                                   ForwarderClientState clientState,
                                                   XDecodeBuffer buf) {
            return UngrabServerRequestEnvelope.decode(sequenceNumber, seqNumEntry, clientState, buf);
        }

        // There are no fields to translate; the new request differs from the recorded one only in
        // client index and sequence number.
        @Override
        public RawUngrabServerRequest translate(RawUngrabServerRequest request, ITranslator translator) {
            return new RawUngrabServerRequest(translator.getClientIndex(), translator.getSequenceNumber());
        }
    };
    
    /**
     * Create a new UngrabServerRequestEnvelope.
     */
    public static UngrabServerRequestEnvelope create(int client, long sequenceNum) {
        RawUngrabServerRequest newjr = new RawUngrabServerRequest(client, sequenceNum);
        return new UngrabServerRequestEnvelope(newjr);
    }

    /**
     * Read the (empty) body of an UngrabServer request and create a new UngrabServerRequestEnvelope
     * from it.
     * 
     * @param clientIndex the index of the client session sending the body
     * @param sequenceNumber the sequence number of the request
     * @param buf buffer to read the body from.
     */
    public static UngrabServerRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        XByteBuffer buf) throws ErrorException {
        
        RawUngrabServerRequest newLd = new 
            RawUngrabServerRequest(clientIndex, sequenceNumber);
        return new UngrabServerRequestEnvelope(newLd);

    }

    /**
     * Write the body of the given message to the given buffer.
     * 
     * @param out the request to write.  Cannot be null
     * @param buf the byte buffer to write the body to.  Cannot be null.
     */
    public static void writeBody(RawUngrabServerRequest out, XByteBuffer buf) {
        // nothing to write
    }

   
    /**
     * Decode a compressed request body and create a new UngrabServerRequestEnvelope.
     * 
     * @param sequenceNumber the sequence number of the request
     * @param requestCache the sequence number queue entry (unused)
     * @param clientState the state object, never null
     * @param protocolBuf the buffer to decode the body from (unused)
     * @return a new UngrabServerRequestEnvelope, never null 
     */
    public static UngrabServerRequestEnvelope decode(long sequenceNumber,
                                                       SequenceNumberQueueEntry requestCache,
                                                       ForwarderClientState clientState,
                                                       XDecodeBuffer protocolBuf) {
                                                    
        // Nothing is read from protocolBuf because encode writes nothing. If either side starts
        // carrying data, the other must change with it or the compressed stream shifts.
        RawUngrabServerRequest newRequest = new RawUngrabServerRequest(clientState.index,
            sequenceNumber);
        UngrabServerRequestEnvelope envelope = new UngrabServerRequestEnvelope(newRequest);

        return envelope;
    }
    
    /**
     * Writes nothing, which matches decode reading nothing from the compressed stream.
     */
    public static void encode(RawUngrabServerRequest request, ForwarderClientState clientState,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer protocolBuf) {
        // nothing to write
    }

    /**
     * Construct a new UngrabServerRequestEnvelope.
     * @param in the request to wrap.  Cannot be null
     */
    public UngrabServerRequestEnvelope(RawUngrabServerRequest in) {
        super(in);
    }

    /**
     * Only the 4-byte request header; the body is empty.
     */
    @Override
    public int getSize() {
        return 4;
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves zero bytes, which matches the empty body and the size of 4.
        XByteBuffer buf = output.need(0);
        UngrabServerRequestEnvelope.writeBody(request, buf);
    }
    
    @Override
    public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuf) {
        UngrabServerRequestEnvelope.encode(request, clientState, requestCache, encodeBuf);
    }
}
