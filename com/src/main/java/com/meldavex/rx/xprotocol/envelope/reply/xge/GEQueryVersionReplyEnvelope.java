/*
 * Carries a generic-event version reply in two forms. In the raw form it is a 24-byte reply body
 * read from or written to an XByteBuffer. In the compressed form it is two CARD16 values passed
 * through the compressor's encode and decode buffers. The static factory is looked up by major and
 * minor opcode and forwards to the static readBody, decode and create methods; each builds a
 * RawGEQueryVersionReply and wraps it with the server index. The instance writeBody and encode
 * overrides pass the wrapped response to the static versions, so both forms carry the same major
 * and minor values.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xge;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xge.RawGEQueryVersionReply;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GEQueryVersionReplyEnvelope extends XReplyEnvelope<RawGEQueryVersionReply> {

    
    /**
     * Registered under the pair GENERIC_EVENT and GEQueryVersion. The detail byte and length
     * handed to readBody are not passed on, since the body read here has a fixed 24-byte layout.
     */
    public static final IReplyFactory<RawGEQueryVersionReply> factory = new IReplyFactory<RawGEQueryVersionReply>() {
        public OpCode getMajorOpCode() { return OpCode.GENERIC_EVENT; }
        public Enum getMinorOpCode() { return XGenericEventOpCode.GEQueryVersion; }
        public GEQueryVersionReplyEnvelope create(int serverIndex, RawGEQueryVersionReply response) {
            return new GEQueryVersionReplyEnvelope(response, serverIndex);
        }
        public GEQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return GEQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        public GEQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GEQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves exactly what the static writeBody puts: two CARD16 versions (4 bytes) plus 20
        // pad bytes, 24 in all.
        XByteBuffer buffer = outputBuffer.need(24);
        writeBody(response, buffer);
    }
    
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }


    public static GEQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int majorVersion, int minorVersion) {
        RawGEQueryVersionReply response = new RawGEQueryVersionReply(clientIndex, sequenceNumber,
                majorVersion, minorVersion);
        return new GEQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Reads fields in the same order writeBody puts them: major, then minor, then 20 pad bytes.
     * Skipping the padding leaves the buffer just past the 24-byte body.
     */
    public static GEQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            XByteBuffer buffer) {
        int majorVersion = buffer.getCARD16();
        int minorVersion = buffer.getCARD16();
        buffer.skipPAD8(20);

        RawGEQueryVersionReply response = new RawGEQueryVersionReply(clientIndex, sequenceNumber,
                majorVersion, minorVersion);
        return new GEQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    public static void writeBody(RawGEQueryVersionReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.major);
        buffer.putCARD16(response.minor);
        buffer.putPAD8(20);
    }
    
    
    /**
     * Only the two versions come from the compressed stream; the client index and sequence number
     * are rebuilt from clientCache and requestCache, and padding is never sent. The read order
     * must match encode's write order, or every later value in the stream is misread.
     */
    public static GEQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int majorVersion = buffer.decodeCARD16();
        int minorVersion = buffer.decodeCARD16();
        
        RawGEQueryVersionReply response = new RawGEQueryVersionReply(
                clientCache.index, requestCache.sequenceNumber, majorVersion, minorVersion);
        return new GEQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Writes only major then minor. requestCache and clientCache are not used here because decode
     * recovers those values on its own side.
     */
    public static void encode(RawGEQueryVersionReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.major);
        buffer.encodeCARD16(response.minor);
    }

    
    public GEQueryVersionReplyEnvelope(RawGEQueryVersionReply response, int serverIndex) {
        super(response, serverIndex);
    }
    
    /**
     * Reports 32 bytes, 8 more than the 24 body bytes that writeBody reserves.
     */
    @Override
    public int getSize() {
        return 32;
    }

}
