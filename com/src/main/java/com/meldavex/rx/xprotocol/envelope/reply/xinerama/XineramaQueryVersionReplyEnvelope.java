/*
 * Carries an Xinerama version reply in two forms. The raw form is a 24-byte reply body: major and
 * minor as CARD16 plus 20 pad bytes. The compressed form is just the two CARD16 values. The
 * factory, keyed by XINERAMA and XineramaQueryVersion, forwards to the static readBody, decode and
 * create methods, which build a RawXineramaQueryVersionReply and wrap it with the server index.
 * The instance writeBody and encode overrides delegate to the static versions using the wrapped
 * response.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaQueryVersionReply;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaQueryVersionReplyEnvelope extends XReplyEnvelope<RawXineramaQueryVersionReply> {

    
    /**
     * The detail byte and length that readBody receives are ignored, since the body always has the
     * same 24-byte layout.
     */
    public static final IReplyFactory<RawXineramaQueryVersionReply> factory = new IReplyFactory<RawXineramaQueryVersionReply>() {
        public OpCode getMajorOpCode() { return OpCode.XINERAMA; }
        public Enum getMinorOpCode() { return XineramaOpCode.XineramaQueryVersion; }
        public XineramaQueryVersionReplyEnvelope create(int serverIndex, RawXineramaQueryVersionReply response) {
            return new XineramaQueryVersionReplyEnvelope(response, serverIndex);
        }
        public XineramaQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XineramaQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        public XineramaQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XineramaQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // 24 bytes: major (2) plus minor (2) plus 20 pad bytes, exactly what the static writeBody
        // puts.
        XByteBuffer buffer = outputBuffer.need(24);
        writeBody(response, buffer);
    }
    
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }


    /**
     * Builds a reply directly from the caller's values, without reading any buffer.
     */
    public static XineramaQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int majorVersion, int minorVersion) {
        RawXineramaQueryVersionReply response = new RawXineramaQueryVersionReply(clientIndex, sequenceNumber,
                majorVersion, minorVersion);
        return new XineramaQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Reads major, then minor, then skips 20 pad bytes, consuming exactly 24 body bytes. The order
     * must match writeBody.
     */
    public static XineramaQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            XByteBuffer buffer) {
        int majorVersion = buffer.getCARD16();
        int minorVersion = buffer.getCARD16();
        buffer.skipPAD8(20);

        RawXineramaQueryVersionReply response = new RawXineramaQueryVersionReply(clientIndex, sequenceNumber,
                majorVersion, minorVersion);
        return new XineramaQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    public static void writeBody(RawXineramaQueryVersionReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.major);
        buffer.putCARD16(response.minor);
        buffer.putPAD8(20);
    }
    
    
    /**
     * Only the versions are taken from the compressed stream, in the order encode writes them. The
     * client index and sequence number come from clientCache and requestCache.
     */
    public static XineramaQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int majorVersion = buffer.decodeCARD16();
        int minorVersion = buffer.decodeCARD16();
        
        RawXineramaQueryVersionReply response = new RawXineramaQueryVersionReply(
                clientCache.index, requestCache.sequenceNumber, majorVersion, minorVersion);
        return new XineramaQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Writes only major and minor. requestCache and clientCache are accepted but not used, because
     * decode restores those values from its own caches.
     */
    public static void encode(RawXineramaQueryVersionReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.major);
        buffer.encodeCARD16(response.minor);
    }

    
    public XineramaQueryVersionReplyEnvelope(RawXineramaQueryVersionReply response, int serverIndex) {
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
