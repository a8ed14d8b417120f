/*
 * Builds, parses, writes and compresses the pointer-position reply, which holds a same-screen
 * flag, two window ids, four coordinates and a mask. readBody and writeBody move the 24-byte raw
 * body, with the flag taken from the header's detail byte. decode and encode move the same fields
 * through the compressed stream and keep per-field caches in clientCache.responseCache. The two
 * sides stay in step only if they touch the fields in the same order, with the same cache names
 * and bit widths. The factory exposes these static methods to generic reply handling.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryPointerReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryPointerReplyEnvelope extends XReplyEnvelope<RawQueryPointerReply> {

    public static QueryPointerReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int sameScreen, RawPOINTERLOCATION data) {
        RawQueryPointerReply response = new RawQueryPointerReply(clientIndex, sequenceNumber, sameScreen, data);
        return new QueryPointerReplyEnvelope(response, serverIndex);
    }

    public static QueryPointerReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer buffer) {
        // Masking with 0xff turns the signed detail byte into 0..255, so a byte of -1 becomes 255
        // rather than -1.
        int sameScreen = detail & 0xff;

        int eventXid = buffer.getCARD32asInt();
        RawWINDOW event = new RawWINDOW(eventXid);

        int childXid = buffer.getCARD32asInt();
        RawWINDOW child = new RawWINDOW(childXid);

        int rootX = buffer.getINT16asInt();
        int rootY = buffer.getINT16asInt();
        int winX = buffer.getINT16asInt();
        int winY = buffer.getINT16asInt();
        int mask = buffer.getCARD16();

        RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        // Skips the 6 pad bytes so the buffer stops exactly at the end of the 24-byte body.
        buffer.skipPAD8(6);

        RawQueryPointerReply response = new RawQueryPointerReply(clientIndex, sequenceNumber, sameScreen, data);
        return new QueryPointerReplyEnvelope(response, serverIndex);
    }
    
    /**
     * Writes the fields in the order readBody reads them; sameScreen is not written here, because
     * readBody takes it from the header detail byte instead.
     */
    public static void writeBody(RawQueryPointerReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.data.event.xid);
        buffer.putCARD32asInt(response.data.child.xid);
        buffer.putINT16asInt(response.data.rootX);
        buffer.putINT16asInt(response.data.rootY);
        buffer.putINT16asInt(response.data.winX);
        buffer.putINT16asInt(response.data.winY);
        buffer.putCARD16(response.data.mask);
        buffer.putPAD8(6);
    }

    public static QueryPointerReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Decode mirrors encode step by step: flag, event id, child id, coordinates, mask.
        // Reordering either side desynchronises the stream for every later field.
        int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
        // A one-bit flag written by encode picks the width, 1 for 32 bits and 0 for 29 bits. Both
        // window ids share windowCache.
        int eventXid = (buffer.readLowOrderNBits(1) == 1)
            ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW event = new RawWINDOW(eventXid);

        int childXid = (buffer.readLowOrderNBits(1) == 1)
            ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
            : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW child = new RawWINDOW(childXid);

        // Each coordinate has its own short cache of size 8, found by a string key, and encode
        // must use identical keys or the two caches drift apart.
        int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryPointerReply.data.rootX", 8), 16);
        int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryPointerReply.data.rootY", 8), 16);
        int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryPointerReply.data.winX", 8), 16);
        int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawQueryPointerReply.data.winY", 8), 16);
        int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryPointerReply.data.mask", 8), 16);
        RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);

        // Client index and sequence number come from the caches and not from the stream, which is
        // why encode never sends them.
        RawQueryPointerReply response = new RawQueryPointerReply(clientCache.index, requestCache.sequenceNumber, sameScreen, data);
        return new QueryPointerReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawQueryPointerReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
        // Window ids with any of the top three bits set need the full 32 bits
        if ((response.data.event.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);
        }
        // This is the same test as for the event window. For example, child 0x20000001 has bit 29
        // set, so it goes out with flag 1 and 32 bits, while 0x1FFFFFFF fits in 29 bits and gets
        // flag 0.
        if ((response.data.child.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);
        }
        buffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawQueryPointerReply.data.rootX", 8), 16);
        buffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawQueryPointerReply.data.rootY", 8), 16);
        buffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawQueryPointerReply.data.winX", 8), 16);
        buffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawQueryPointerReply.data.winY", 8), 16);
        buffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawQueryPointerReply.data.mask", 8), 16);
    }

    /**
     * A single stateless instance delegates each call to the static methods of this class.
     */
    public static final IReplyFactory<RawQueryPointerReply> factory = new IReplyFactory<RawQueryPointerReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.QUERY_POINTER;
        }

        @Override
        public Enum getMinorOpCode() {
            // Returns null: this reply is identified by its major opcode alone.
            return null;
        }

        @Override
        public QueryPointerReplyEnvelope create(int serverIndex, RawQueryPointerReply response) {
            return new QueryPointerReplyEnvelope(response, serverIndex);
        }

        @Override
        public QueryPointerReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return QueryPointerReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
        }
        
        @Override
        public QueryPointerReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return QueryPointerReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    public QueryPointerReplyEnvelope(RawQueryPointerReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 is the 8-byte reply header plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // This must match what the static writeBody writes. The 24 bytes are 4+4 for the two
        // windows, 4×2 for the coordinates, 2 for the mask and 6 of padding.
        XByteBuffer buffer = out.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
