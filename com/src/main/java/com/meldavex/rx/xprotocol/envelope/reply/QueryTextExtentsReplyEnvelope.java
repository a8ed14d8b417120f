/*
 * Builds, parses, writes and compresses the text-extents reply: a draw direction, four 16-bit
 * ascent and descent values and three 32-bit overall values. The raw path (readBody/writeBody)
 * takes the direction from the header detail byte and moves a 24-byte body. The compressed path
 * (decode/encode) sends the direction as an enum and passes each numeric field through its own
 * named cache in clientCache.responseCache. Reading and writing must keep the same field order on
 * each path. The factory lets generic reply handling dispatch to these static methods.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTextExtentsReply;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryTextExtentsReplyEnvelope extends XReplyEnvelope<RawQueryTextExtentsReply> {

    public static QueryTextExtentsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte drawDirection,
                                                       short fontAscent, short fontDescent, short overallAscent, short overallDescent,
                                                       int overallWidth, int overallLeft, int overallRight) {
        RawQueryTextExtentsReply response = new RawQueryTextExtentsReply(clientIndex, sequenceNumber, drawDirection, fontAscent, fontDescent,
                                                                         overallAscent, overallDescent, overallWidth, overallLeft, overallRight);
        return new QueryTextExtentsReplyEnvelope(response, serverIndex);
    }

    public static QueryTextExtentsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer buffer) {
        // The direction is kept as the raw detail byte with no masking, so it stays a signed byte.
        byte drawDirection = detail;
        short fontAscent = buffer.getINT16();
        short fontDescent = buffer.getINT16();
        short overallAscent = buffer.getINT16();
        short overallDescent = buffer.getINT16();
        int overallWidth = buffer.getINT32();
        int overallLeft = buffer.getINT32();
        int overallRight = buffer.getINT32();
        // The 16-bit fields take 8 bytes and the 32-bit fields 12, making 20; 4 pad bytes bring
        // the body to 24.
        buffer.skipPAD8(4);

        RawQueryTextExtentsReply response = new RawQueryTextExtentsReply(clientIndex, sequenceNumber, drawDirection, fontAscent, fontDescent,
                                                                         overallAscent, overallDescent, overallWidth, overallLeft, overallRight);
        return new QueryTextExtentsReplyEnvelope(response, serverIndex);
    }
    
    /**
     * drawDirection is not written here, because readBody takes it from the header detail byte
     * instead.
     */
    public static void writeBody(RawQueryTextExtentsReply response, XByteBuffer buffer) {
        buffer.putINT16(response.fontAscent);
        buffer.putINT16(response.fontDescent);
        buffer.putINT16(response.overallAscent);
        buffer.putINT16(response.overallDescent);
        buffer.putINT32(response.overallWidth);
        buffer.putINT32(response.overallLeft);
        buffer.putINT32(response.overallRight);
        buffer.putPAD8(4);
    }

    public static QueryTextExtentsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Read first because encode writes it first; it is coded against DrawDirection rather than
        // stored as a plain number.
        byte drawDirection = buffer.decodeENUMasByte(DrawDirection.class);
        // The 16-bit fields use short caches and the 32-bit fields use int caches, each of size 8
        // with its own key. The keys and bit widths must match encode exactly, or later values
        // decode wrongly.
        short fontAscent = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.fontAscent", 8), 16);
        short fontDescent = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.fontDescent", 8), 16);
        short overallAscent = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.overallAscent", 8), 16);
        short overallDescent = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.overallDescent", 8), 16);
        int overallWidth = buffer.decodeINT32(clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallWidth", 8), 32);
        int overallLeft = buffer.decodeINT32(clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallLeft", 8), 32);
        int overallRight = buffer.decodeINT32(clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallRight", 8), 32);

        // Client index and sequence number are taken from the caches, so they never travel in the
        // compressed stream.
        RawQueryTextExtentsReply response = new RawQueryTextExtentsReply(clientCache.index, requestCache.sequenceNumber, drawDirection, fontAscent, fontDescent,
                                                                         overallAscent, overallDescent, overallWidth, overallLeft, overallRight);
        return new QueryTextExtentsReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawQueryTextExtentsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // The order must stay drawDirection, then the four 16-bit fields, then the three 32-bit
        // fields, exactly as decode reads them.
        buffer.encodeENUMasByte(response.drawDirection, DrawDirection.class);
        buffer.encodeINT16(response.fontAscent, clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.fontAscent", 8), 16);
        buffer.encodeINT16(response.fontDescent, clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.fontDescent", 8), 16);
        buffer.encodeINT16(response.overallAscent, clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.overallAscent", 8), 16);
        buffer.encodeINT16(response.overallDescent, clientCache.responseCache.getShortCache("RawQueryTextExtentsReply.overallDescent", 8), 16);
        buffer.encodeINT32(response.overallWidth, clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallWidth", 8), 32);
        buffer.encodeINT32(response.overallLeft, clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallLeft", 8), 32);
        buffer.encodeINT32(response.overallRight, clientCache.responseCache.getIntCache("RawQueryTextExtentsReply.overallRight", 8), 32);
    }

    /**
     * A single stateless instance whose methods only forward to the static code of this class.
     */
    public static final IReplyFactory<RawQueryTextExtentsReply> factory = new IReplyFactory<RawQueryTextExtentsReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_TEXT_EXTENTS;
        }

        @Override
        public Enum getMinorOpCode() {
            // Returns null: this reply is identified by its major opcode alone.
            return null;
        }

        @Override
        public QueryTextExtentsReplyEnvelope create(int serverIndex, RawQueryTextExtentsReply response) {
            return new QueryTextExtentsReplyEnvelope(response, serverIndex);
        }

        @Override
        public QueryTextExtentsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return QueryTextExtentsReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
        }

        @Override
        public QueryTextExtentsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryTextExtentsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    public QueryTextExtentsReplyEnvelope(RawQueryTextExtentsReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 is the 8-byte reply header plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // This must equal what the static writeBody puts: 4×2 + 3×4 + 4 pad = 24 bytes.
        XByteBuffer buffer = out.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
