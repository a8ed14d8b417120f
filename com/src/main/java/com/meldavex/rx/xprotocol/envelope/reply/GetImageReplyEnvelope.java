/*
 * Carries the reply to a GetImage request, whose size varies with the image data in buf, in both
 * raw wire form (readBody and writeBody) and compressed form (encode and decode). getSize computes
 * the full reply length from buf, and both writeBody and encode derive their byte counts from it.
 * The compressed stream starts with the body length in 4-byte units, which decode reads first to
 * learn how many image bytes follow. Depth and visual ID then go through per-client caches, so
 * encode and decode must keep the same order and the same cache choices.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetImageReplyEnvelope extends XReplyEnvelope<RawGetImageReply> {

    /**
     * Adds the padded list length to the fixed 32 bytes. With the X11 rule of padding lists to a
     * multiple of 4, a 10-byte buf gives 32 + 10 + 2 = 44.
     */
    public static int getSize(RawGetImageReply message) {
        int byteLength = 32;

        {// LISTofINT8
            byteLength += message.buf.length;
            byteLength += XByteBuffer.pad(message.buf.length);
        }

        return byteLength;
    }

    public static GetImageReplyEnvelope create(int xserverIndex, int clientIndex, long sequenceNumber, int depth, int visualID, byte[] buf) {
        RawGetImageReply response = new RawGetImageReply(
                clientIndex,
                sequenceNumber,
                depth,
                visualID,
                buf
                );
        return new GetImageReplyEnvelope(response, xserverIndex);
    }

    public static GetImageReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer packet) {
        // The depth comes from the header's detail byte, made unsigned (0..255) by the 0xFF mask.
        int depth = (0xFF & (int)detail);
        int visualID = packet.getCARD32asInt();

        // The visual ID and 20 pad bytes fill the 24-byte fixed body, and the image data starts
        // after them.
        packet.skipPAD8(20);
        // length counts 4-byte units, so a length of 4 allocates 16 bytes. Trailing pad stays
        // inside buf, so its size is always a multiple of 4.
        byte[] buf = new byte[length << 2];// LISTofINT8
        packet.getLISTofINT8(buf, true);// LISTofINT8
        RawGetImageReply response = new RawGetImageReply(
                clientIndex,
                sequenceNumber,
                depth,
                visualID,
                buf
                );
        return new GetImageReplyEnvelope(response, xserverIndex);
    }

    public static void writeBody(RawGetImageReply response, XByteBuffer packet ){
        packet.putCARD32asInt(response.visualID);
        packet.putPAD8( 20);
        packet.putLISTofINT8( response.buf, true);// LISTofINT8
    }

    public static GetImageReplyEnvelope decode( int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
        // The length must be decoded first because it sets how many image bytes decodeLISTofINT8
        // reads at the end.
        int length = packet.decodeLength();

        int depth = packet.decodeCARD8asInt(clientCache.responseCache.getByteCache("depthCache", 8 * 1), 1 * 8);
        int visualID = packet.decodeCARD32asInt(clientCache.responseCache.commonCache.visualCache, 4 * 8);
        byte[] buf = packet.decodeLISTofINT8(length << 2, clientCache.responseCache.commonCache );// LISTofINT8
        RawGetImageReply response = new RawGetImageReply(
                clientCache.index,
                requestCache.sequenceNumber,
                depth,
                visualID,
                buf
                );
        return new GetImageReplyEnvelope(response, xserverIndex);
    }

    public static void encode(RawGetImageReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        {
            // Strips the fixed 32 bytes and converts the padded data length to 4-byte units. For a
            // 16-byte buf this writes 4, which decode turns back into 4<<2 = 16 bytes.
            int byteLength = getSize(response) - 32 ;

            buffer.encodeLength(byteLength >> 2);
        }
        buffer.encodeCARD8asInt(response.depth, clientCache.responseCache.getByteCache("depthCache", 8 * 1), 1 * 8);
        buffer.encodeCARD32asInt(response.visualID, clientCache.responseCache.commonCache.visualCache, 4 * 8);
        buffer.encodeLISTofINT8(response.buf, clientCache.responseCache.commonCache );
    }

    public static final IReplyFactory<RawGetImageReply> factory = new IReplyFactory<RawGetImageReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_IMAGE;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public GetImageReplyEnvelope create(int xserverIndex, RawGetImageReply message) {
            return new GetImageReplyEnvelope(message, xserverIndex);
        }

        @Override
        public GetImageReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer packet) {
            return GetImageReplyEnvelope.readBody(xserverIndex, clientIndex, detail, sequenceNumber, length, packet);
        }

        @Override
        public GetImageReplyEnvelope decode(int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
            return GetImageReplyEnvelope.decode(xserverIndex, requestCache, clientCache, packet);
        }
    };

    public GetImageReplyEnvelope(RawGetImageReply response, int xserverIndex) {
        super(response, xserverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Asks for everything except the 8 leading bytes: the 24-byte fixed body plus the padded
        // image data.
        XByteBuffer packet = buffer.need(getSize() - 8 );
        writeBody( response, packet );
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode( response, requestCache, clientCache, buffer );
    }
}
