/*
 * Carries an Xinerama query-screens reply holding a screen count and one rectangle (x, y, width
 * and height). It moves between the raw reply body and the compressor's stream. In the raw form,
 * 22 pad bytes follow the count and come before the rectangle, giving a 32-byte body. In the
 * compressed form the five CARD16 values are sent back to back with no padding. The factory routes
 * XINERAMA plus XineramaQueryScreens to the static readBody, decode and create methods, and the
 * instance overrides call the static writeBody and encode with the wrapped response.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinerama.RawXineramaQueryScreensReply;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XineramaQueryScreensReplyEnvelope extends XReplyEnvelope<RawXineramaQueryScreensReply> {

    
    /**
     * Keyed by XINERAMA and XineramaQueryScreens. The detail byte and length are not forwarded to
     * readBody, which always reads the same 32-byte layout.
     */
    public static final IReplyFactory<RawXineramaQueryScreensReply> factory = new IReplyFactory<RawXineramaQueryScreensReply>() {
        public OpCode getMajorOpCode() { return OpCode.XINERAMA; }
        public Enum getMinorOpCode() { return XineramaOpCode.XineramaQueryScreens; }
        public XineramaQueryScreensReplyEnvelope create(int serverIndex, RawXineramaQueryScreensReply response) {
            return new XineramaQueryScreensReplyEnvelope(response, serverIndex);
        }
        public XineramaQueryScreensReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XineramaQueryScreensReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }
        public XineramaQueryScreensReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XineramaQueryScreensReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };
    
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves 32 bytes: count (2) plus pad (22) plus four CARD16 rectangle fields (8). This
        // is larger than the 24 bytes used by the fixed-size replies.
        XByteBuffer buffer = outputBuffer.need(32);
        writeBody(response, buffer);
    }
    
    
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }


    /**
     * numScreens is stored exactly as given and is not derived from the single rectangle passed
     * alongside it.
     */
    public static XineramaQueryScreensReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int numScreens, int x, int y, int width, int height) {
        RawXineramaQueryScreensReply response = new RawXineramaQueryScreensReply(clientIndex, sequenceNumber, numScreens,
            x, y, width, height);
        return new XineramaQueryScreensReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * The padding sits between the count and the rectangle, so the 22-byte skip must come right
     * after numScreens. Moving it would read pad bytes as x and y. The whole read consumes 2 + 22
     * + 8 = 32 bytes.
     */
    public static XineramaQueryScreensReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            XByteBuffer buffer) {
        int numScreens = buffer.getCARD16();
        buffer.skipPAD8(22);
        int x = buffer.getCARD16();
        int y = buffer.getCARD16();
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();

        RawXineramaQueryScreensReply response = new RawXineramaQueryScreensReply(clientIndex, sequenceNumber, numScreens,
                x, y, width, height);
        return new XineramaQueryScreensReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Mirror of readBody: count, then 22 pad bytes, then x, y, width and height. Any change in
     * order here must be made in readBody too.
     */
    public static void writeBody(RawXineramaQueryScreensReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.numScreens);
        buffer.putPAD8(22);
        buffer.putCARD16(response.x);
        buffer.putCARD16(response.y);
        buffer.putCARD16(response.width);
        buffer.putCARD16(response.height);
    }
    
    
    /**
     * Reads the five values in exactly the order encode writes them: count, x, y, width, height.
     * The client index and sequence number are rebuilt from clientCache and requestCache.
     */
    public static XineramaQueryScreensReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int numScreens = buffer.decodeCARD16();
        int x = buffer.decodeCARD16();
        int y = buffer.decodeCARD16();
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        
        RawXineramaQueryScreensReply response = new RawXineramaQueryScreensReply(
                clientCache.index, requestCache.sequenceNumber, numScreens, x, y, width, height);
        return new XineramaQueryScreensReplyEnvelope(response, serverIndex);
    }
    
    
    /**
     * Sends only the five reply values. The pad bytes and the response's index and sequence number
     * are left out, because decode recovers them from the caches.
     */
    public static void encode(RawXineramaQueryScreensReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.numScreens);
        buffer.encodeCARD16(response.x);
        buffer.encodeCARD16(response.y);
        buffer.encodeCARD16(response.width);
        buffer.encodeCARD16(response.height);
    }

    
    public XineramaQueryScreensReplyEnvelope(RawXineramaQueryScreensReply response, int serverIndex) {
        super(response, serverIndex);
    }
    
    /**
     * Reports 40 bytes, which is the 32-byte body reserved in writeBody plus 8.
     */
    @Override
    public int getSize() {
        return 40;
    }

}
