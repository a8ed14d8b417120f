/*
 * Carries an Xinerama is-active reply between the raw reply body and the compressor's stream. Its
 * only payload is one activity value. The raw form stores that value as a CARD8 followed by 23 pad
 * bytes, while the compressed form sends just the CARD8. The factory maps XINERAMA plus
 * XineramaIsActive to the static readBody, decode and create methods. The instance overrides call
 * the static writeBody and encode with the wrapped response.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinerama;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaIsActiveReply;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaIsActiveReplyEnvelope extends XReplyEnvelope<RawXineramaIsActiveReply> {

    
    /**
     * Lookup key is XINERAMA with XineramaIsActive. readBody drops the detail byte and length
     * because the 24-byte body layout never varies.
     */
    public static final IReplyFactory<RawXineramaIsActiveReply> factory = new IReplyFactory<RawXineramaIsActiveReply>() {
        public OpCode getMajorOpCode() { return OpCode.XINERAMA; }
        public Enum getMinorOpCode() { return XineramaOpCode.XineramaIsActive; }
        public XineramaIsActiveReplyEnvelope create(int serverIndex, RawXineramaIsActiveReply response) {
            return new XineramaIsActiveReplyEnvelope(response, serverIndex);
        }
        public XineramaIsActiveReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XineramaIsActiveReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        public XineramaIsActiveReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XineramaIsActiveReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // 24 bytes: 1 byte for active plus 23 pad bytes, matching what the static writeBody puts.
        XByteBuffer buffer = outputBuffer.need(24);
        writeBody(response, buffer);
    }
    
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }


    /**
     * Builds a reply directly from the given values; active is stored as passed, with no range
     * check here.
     */
    public static XineramaIsActiveReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int active) {
        RawXineramaIsActiveReply response = new RawXineramaIsActiveReply(clientIndex, sequenceNumber, active);
        return new XineramaIsActiveReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Reads active as a single byte widened to int, then skips 23 pad bytes so exactly 24 body
     * bytes are consumed. The order must mirror writeBody.
     */
    public static XineramaIsActiveReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            XByteBuffer buffer) {
        int active = buffer.getCARD8asInt();
        buffer.skipPAD8(23);

        RawXineramaIsActiveReply response = new RawXineramaIsActiveReply(clientIndex, sequenceNumber, active);
        return new XineramaIsActiveReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Puts active as one byte; only its low 8 bits fit in that slot.
     */
    public static void writeBody(RawXineramaIsActiveReply response, XByteBuffer buffer) {
        buffer.putCARD8asInt(response.active);
        buffer.putPAD8(23);
    }
    
    
    /**
     * Decodes only the active byte, because encode writes nothing else. The client index and
     * sequence number are taken from the caches, not from the stream.
     */
    public static XineramaIsActiveReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int active = buffer.decodeCARD8asInt();
        
        RawXineramaIsActiveReply response = new RawXineramaIsActiveReply(
                clientCache.index, requestCache.sequenceNumber, active);
        return new XineramaIsActiveReplyEnvelope(response, serverIndex);
    }
    
    
    public static void encode(RawXineramaIsActiveReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.active);
    }

    
    public XineramaIsActiveReplyEnvelope(RawXineramaIsActiveReply response, int serverIndex) {
        super(response, serverIndex);
    }
    
    /**
     * Reports 32 bytes, 8 more than the 24-byte body reserved in writeBody.
     */
    @Override
    public int getSize() {
        return 32;
    }

}
