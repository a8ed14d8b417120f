/*
 * Carries the reply to a GetGeometry request in two forms: a fixed 32-byte wire layout read by
 * readBody and written by writeBody, and a compressed form produced by encode and consumed by
 * decode. Each path builds the same RawGetGeometryReply, which the envelope wraps together with
 * the X server index. The compressed form omits the sequence number, client index and padding, and
 * decode takes the first two from the request queue entry and client state. Both encode and decode
 * use per-client caches in clientCache.responseCache, so they must visit fields in the same order
 * with the same cache keys and bit widths. The static factory lets dispatch code find these
 * routines by the GET_GEOMETRY opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetGeometryReplyEnvelope extends XReplyEnvelope<RawGetGeometryReply> {

    /**
     * Builds a reply from values already known, without touching any buffer; the arguments go
     * straight into RawGetGeometryReply in the same order.
     */
    public static GetGeometryReplyEnvelope create(int xserverIndex, int clientIndex, long sequenceNumber, int drawableDepth, RawWINDOW rootwindowXID, int x, int y, int drawableWidth, int drawableHeight, int borderWidth) {
        RawGetGeometryReply response = new RawGetGeometryReply(
                clientIndex,
                sequenceNumber,
                drawableDepth,
                rootwindowXID,
                x,
                y,
                drawableWidth,
                drawableHeight,
                borderWidth
                );
        return new GetGeometryReplyEnvelope(response, xserverIndex);
    }

    public static GetGeometryReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer packet) {
        // The depth travels in the header's detail byte rather than in the body. Masking with 0xFF
        // turns the signed byte into 0..255, so a detail of (byte)-1 yields 255 rather than -1.
        int drawableDepth = (0xFF & (int)detail);
        int xid = packet.getCARD32asInt();
        RawWINDOW rootwindowXID = new RawWINDOW(xid);
        // x and y are signed 16-bit values, while the three sizes below are unsigned, so a width
        // of 0xFFFF reads as 65535.
        int x = packet.getINT16asInt();
        int y = packet.getINT16asInt();
        int drawableWidth = packet.getCARD16();
        int drawableHeight = packet.getCARD16();
        int borderWidth = packet.getCARD16();
        // The fields above take 4+2+2+2+2+2 = 14 bytes, and skipping 10 more ends the read at 24
        // body bytes, which is what writeBody produces.
        packet.skipPAD8(10);
        RawGetGeometryReply response = new RawGetGeometryReply(
                clientIndex,
                sequenceNumber,
                drawableDepth,
                rootwindowXID,
                x,
                y,
                drawableWidth,
                drawableHeight,
                borderWidth
                );
        return new GetGeometryReplyEnvelope(response, xserverIndex);
    }

    /**
     * Writes the 24 body bytes in the order readBody expects. drawableDepth is not written here
     * because readBody takes it from the detail byte, not from the body.
     */
    public static void writeBody(RawGetGeometryReply response, XByteBuffer packet ){
        packet.putCARD32asInt(response.rootwindowXID.xid);
        packet.putINT16asInt(response.x);
        packet.putINT16asInt(response.y);
        packet.putCARD16(response.drawableWidth);
        packet.putCARD16(response.drawableHeight);
        packet.putCARD16(response.borderWidth);
        packet.putPAD8( 10);
    }

    public static GetGeometryReplyEnvelope decode( int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
        // Field order here must mirror encode exactly, since each decode call consumes the bits
        // its matching encode call produced and updates the same named cache.
        int drawableDepth = packet.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawGetGeometryReply.drawableDepth", 8 * 1), 1 * 8);
        int xid;
        {
            // A 1-bit flag chosen by encode selects the width: 1 means all 32 bits follow, 0 means
            // only the low 29 bits were sent.
            if (packet.readLowOrderNBits(1) == 1) {
                xid = packet.decodeCARD32asInt(clientCache.responseCache.windowCache, 4 * 8);
            } else {
                xid = packet.decodeCARD32asInt(clientCache.responseCache.windowCache, 4 * 8 - 3);
            }
        }
        RawWINDOW rootwindowXID = new RawWINDOW(xid);
        int x = packet.decodeINT16asInt(clientCache.responseCache.getShortCache("RawGetGeometryReply.x", 8 * 1), 2 * 8);
        int y = packet.decodeINT16asInt(clientCache.responseCache.getShortCache("RawGetGeometryReply.y", 8 * 1), 2 * 8);
        int drawableWidth = packet.decodeCARD16(clientCache.responseCache.getShortCache("RawGetGeometryReply.drawableWidth", 8 * 1), 2 * 8);
        int drawableHeight = packet.decodeCARD16(clientCache.responseCache.getShortCache("RawGetGeometryReply.drawableHeight", 8 * 1), 2 * 8);
        int borderWidth = packet.decodeCARD16(clientCache.responseCache.getShortCache("RawGetGeometryReply.borderWidth", 8 * 1), 2 * 8);
        // Client index and sequence number are not in the compressed stream; they come from the
        // local client state and the queued request entry.
        RawGetGeometryReply response = new RawGetGeometryReply(
                clientCache.index,
                requestCache.sequenceNumber,
                drawableDepth,
                rootwindowXID,
                x,
                y,
                drawableWidth,
                drawableHeight,
                borderWidth
                );
        return new GetGeometryReplyEnvelope( response, xserverIndex);
    }
    public static void encode(RawGetGeometryReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.drawableDepth, clientCache.responseCache.getByteCache("RawGetGeometryReply.drawableDepth", 8 * 1), 1 * 8);
        {
            // The mask is ((1<<3)-1)<<29 = 0xE0000000, the top three bits. A root window of
            // 0x00400001 has them clear, so flag 0 and 29 bits are written, while 0xE0000005 sets
            // them and gets flag 1 and 32 bits. Both branches feed the same windowCache, which
            // keeps it in step with decode.
            if ((response.rootwindowXID.xid & (((((1 << (32 - 29)) - 1)) << 29))) != 0) {//bits 29-31 in use: send all 32 bits
                buffer.writeLowOrderNBits(1, 1);
                buffer.encodeCARD32asInt(response.rootwindowXID.xid, clientCache.responseCache.windowCache, 4 * 8);
            } else {//upper 3 bits blank, low 29 bits suffice
                buffer.writeLowOrderNBits(0, 1);
                buffer.encodeCARD32asInt(response.rootwindowXID.xid, clientCache.responseCache.windowCache, (4 * 8) - 3);
            }
        }
        // Each coordinate and size uses its own named short cache, so renaming a key on only one
        // side would throw encode and decode out of step.
        buffer.encodeINT16asInt(response.x, clientCache.responseCache.getShortCache("RawGetGeometryReply.x", 8 * 1), 2 * 8);
        buffer.encodeINT16asInt(response.y, clientCache.responseCache.getShortCache("RawGetGeometryReply.y", 8 * 1), 2 * 8);
        buffer.encodeCARD16(response.drawableWidth, clientCache.responseCache.getShortCache("RawGetGeometryReply.drawableWidth", 8 * 1), 2 * 8);
        buffer.encodeCARD16(response.drawableHeight, clientCache.responseCache.getShortCache("RawGetGeometryReply.drawableHeight", 8 * 1), 2 * 8);
        buffer.encodeCARD16(response.borderWidth, clientCache.responseCache.getShortCache("RawGetGeometryReply.borderWidth", 8 * 1), 2 * 8);
    }

    /**
     * Exposes the static routines to code that dispatches replies by opcode. GetGeometry has no
     * minor opcode, so getMinorOpCode returns null.
     */
    public static final IReplyFactory<RawGetGeometryReply> factory = new IReplyFactory<RawGetGeometryReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GET_GEOMETRY;
        }

        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public GetGeometryReplyEnvelope create(int xserverIndex, RawGetGeometryReply message) {
            return new GetGeometryReplyEnvelope(message, xserverIndex);
        }

        @Override
        public GetGeometryReplyEnvelope readBody(int xserverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer packet) {
            return GetGeometryReplyEnvelope.readBody(xserverIndex, clientIndex, detail, sequenceNumber, packet);
        }

        @Override
        public GetGeometryReplyEnvelope decode(int xserverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer packet) {
            return GetGeometryReplyEnvelope.decode(xserverIndex, requestCache, clientCache, packet);
        }
    };

    public GetGeometryReplyEnvelope(RawGetGeometryReply response, int xserverIndex) {
        super(response, xserverIndex);
    }

    @Override
    public int getSize() {
        // Fixed total: the 24 body bytes from writeBody plus the 8 bytes before them that
        // writeBody does not write.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer packet = buffer.need(24);
        writeBody( response, packet );
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode( response, requestCache, clientCache, buffer );
    }
}
