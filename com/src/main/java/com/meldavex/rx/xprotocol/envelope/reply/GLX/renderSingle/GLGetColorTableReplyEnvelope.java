/*
 * Converts the GLX GetColorTable reply, a width plus a byte table, between its raw byte layout and
 * its compressed stream form, and wraps it in an envelope. The static factory links the GLX major
 * opcode and the GetColorTable minor opcode to this class and passes readBody and decode through
 * to the static methods here, each of which builds a RawGLGetColorTableReply. The instance
 * overrides go the other way through the static getSize, writeBody and encode. Field order in
 * readBody and writeBody must match, and so must field order in decode and encode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetColorTableReplyEnvelope extends XReplyEnvelope<RawGLGetColorTableReply> {

    public static final IReplyFactory<RawGLGetColorTableReply> factory = new IReplyFactory<RawGLGetColorTableReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetColorTable;
        }

        @Override
        public GLGetColorTableReplyEnvelope create(int serverIndex, RawGLGetColorTableReply reply) {
            return new GLGetColorTableReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetColorTableReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetColorTableReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLGetColorTableReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetColorTableReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * The fixed part is 32 bytes: an 8-byte prefix plus 24 bytes holding the width and 20 pad
     * bytes. The table adds its length rounded up to four, so a 10-byte table gives 32 + 10 + 2 =
     * 44.
     */
    public static int getSize(RawGLGetColorTableReply reply) {
        int size = 8 + 24;

        size += reply.table.length; // table: LISTofCARD8 (pad4)
        size += XByteBuffer.pad(reply.table.length);

        return size;
    }

    public static GLGetColorTableReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int width, byte[] table) {
        RawGLGetColorTableReply reply = new RawGLGetColorTableReply(clientIndex, sequenceNumber, width, table);
        return new GLGetColorTableReplyEnvelope(reply, serverIndex);
    }

    public static GLGetColorTableReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            int length, XByteBuffer buffer) {
        // These 8 pad bytes, the 4-byte width and the 12 pad bytes below make up the 24 fixed
        // bytes that getSize counts after the prefix.
        buffer.skipPAD8(8);
        int width = buffer.getINT32();
        buffer.skipPAD8(12);
        // length counts 4-byte units after the fixed 32 bytes, so the array takes every remaining
        // byte, padding included; a length of 3 gives a 12-byte table.
        byte[] table = new byte[4 * length];
        buffer.getLISTofCARD8asByte(table, true);
        RawGLGetColorTableReply reply = new RawGLGetColorTableReply(clientIndex, sequenceNumber, width, table);
        return new GLGetColorTableReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawGLGetColorTableReply response, XByteBuffer buffer) {
        buffer.putPAD8(8);
        buffer.putINT32(response.width);
        buffer.putPAD8(12);
        buffer.putLISTofCARD8asByte(response.table, true);
    }

    public static GLGetColorTableReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The compressed form carries no pad bytes, only length, width and the table; the client
        // index and sequence number come from the caches, not from the stream.
        int length = buffer.decodeLength();
        int width = buffer.decodeINT32();
        byte[] table = buffer.decodeLISTofCARD8asByte(length << 2);

        RawGLGetColorTableReply reply = new RawGLGetColorTableReply(clientCache.index, requestCache.sequenceNumber,
                width, table);
        return new GLGetColorTableReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLGetColorTableReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // For a table read by readBody, whose length is already a multiple of four, this gives
        // back the wire length field unchanged.
        int length = (getSize(response) - 32) >> 2;
        buffer.encodeLength(length);
        buffer.encodeINT32(response.width);
        buffer.encodeLISTofCARD8asByte(response.table);
    }

    public GLGetColorTableReplyEnvelope(RawGLGetColorTableReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests getSize() - 8 bytes because the static writeBody writes everything after the
        // 8-byte prefix, including the padded table.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
