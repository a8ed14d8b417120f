/*
 * Encodes and decodes the body of a reply that carries a hint of how many replies follow, a list
 * of position/length offset pairs and a trailing byte block, and computes its encoded size.
 * readBody and writeBody walk the same field order: three 32-bit counts, then the offsets, then
 * the bytes. Both switch to a hand-coded bulk path at 11 or more offsets. create and the factory
 * wrap a RawQueryXBitmaps16Reply with a sequence number. The factory's readBody is the generic
 * entry point, and it hands the buffer to the static reader.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawOFFSET32;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXBitmaps16Reply;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

public final class QueryXBitmaps16ReplyEnvelope extends
        FSReplyEnvelope<RawQueryXBitmaps16Reply> {
    /**
     * Adds a fixed 16, eight bytes per offset (two 32-bit values each, as writeBody emits them),
     * the byte block, and what XByteBuffer.pad returns for the block length. For example, 2
     * offsets and 5 bytes give 16 + 16 + 5 + pad(5). This must stay in step with writeBody, since
     * the instance getSize() reports it.
     */
    public static int getSize(final RawQueryXBitmaps16Reply response) {
        int s = 16;

        s += 8 * response.offsets.length;
        s += response.bytes.length;
        s += com.meldavex.rx.session.nio.XByteBuffer.pad(response.bytes.length);

        return s;
    }

    public static QueryXBitmaps16ReplyEnvelope create(final long sequenceNumber,
            final int repliesFollowingHint, final RawOFFSET32[] offsets,
            final byte[] bytes) {
        final RawQueryXBitmaps16Reply response = new RawQueryXBitmaps16Reply(
                repliesFollowingHint, offsets, bytes);

        return new QueryXBitmaps16ReplyEnvelope(sequenceNumber, response);
    }

    public static QueryXBitmaps16ReplyEnvelope readBody(
            final long sequenceNumber, final XByteBuffer buffer) {
        // The three counts come first and in this order, matching writeBody. A negative count
        // makes the array allocation below throw NegativeArraySizeException.
        final int repliesFollowingHint = buffer.getCARD32asInt();
        final int nOffsets = buffer.getCARD32asInt();
        final int nBytes = buffer.getCARD32asInt();
        final RawOFFSET32[] offsets = new RawOFFSET32[nOffsets];

        // Larger lists are read in one bulk transfer and decoded by hand
        if (offsets.length >= 11) {
            int i = 0;
            // Each offset takes eight bytes, position then length, so one bulk read pulls the
            // whole list.
            final byte[] buf = new byte[8 * offsets.length];

            buffer.get(buf);

            // Decoding follows the buffer's byte order so this path must yield what the per-field
            // getCARD32asInt path gives. Little-endian bytes 0x10 0x00 0x00 0x00 give position 16;
            // big-endian bytes 0x00 0x00 0x01 0x02 give 258.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {

                for (int j = 0; j < offsets.length; j++) {
                    final int position = buf[i++] & 0xff | (buf[i++] & 0xff) << 8
                        | (buf[i++] & 0xff) << 16 | (buf[i++] & 0xff) << 24;
                    final int length = buf[i++] & 0xff | (buf[i++] & 0xff) << 8
                        | (buf[i++] & 0xff) << 16 | (buf[i++] & 0xff) << 24;

                    offsets[j] = new RawOFFSET32(position, length);
                }

            } else {

                for (int j = 0; j < offsets.length; j++) {
                    final int position = (buf[i++] & 0xff) << 24
                        | (buf[i++] & 0xff) << 16 | (buf[i++] & 0xff) << 8
                        | buf[i++] & 0xff;
                    final int length = (buf[i++] & 0xff) << 24
                        | (buf[i++] & 0xff) << 16 | (buf[i++] & 0xff) << 8
                        | buf[i++] & 0xff;

                    offsets[j] = new RawOFFSET32(position, length);
                }

            }

        } else {

            // Lists of fewer than 11 offsets are read field by field, position before length.
            for (int j = 0; j < offsets.length; j++) {
                final int position = buffer.getCARD32asInt();
                final int length = buffer.getCARD32asInt();

                offsets[j] = new RawOFFSET32(position, length);
            }

        }

        final byte[] bytes = new byte[nBytes];

        // The byte block is found only because exactly 8 * nOffsets bytes were consumed before it.
        buffer.getLISTofINT8(bytes, true);

        final RawQueryXBitmaps16Reply response = new RawQueryXBitmaps16Reply(
                repliesFollowingHint, offsets, bytes);

        return new QueryXBitmaps16ReplyEnvelope(sequenceNumber, response);
    }

    public static void writeBody(final RawQueryXBitmaps16Reply response,
            final XByteBuffer buffer) {
        final int repliesFollowingHint = response.repliesFollowingHint;

        // Fields are written in the order readBody expects: hint, offset count, byte count, then
        // offsets and the byte block.
        buffer.putCARD32asInt(repliesFollowingHint);

        final int nOffsets = response.offsets.length;

        buffer.putCARD32asInt(nOffsets);

        final int nBytes = response.bytes.length;

        buffer.putCARD32asInt(nBytes);

        // Larger lists are encoded by hand and written in one bulk transfer
        if (response.offsets.length >= 11) {
            int i = 0;
            final byte[] buf = new byte[8 * response.offsets.length];

            // Each 32-bit value is split into four bytes in the buffer's order. The same 11-offset
            // threshold as readBody picks the path, so both paths must emit identical bytes.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {

                for (int j = 0; j < response.offsets.length; j++) {
                    buf[i++] = (byte) response.offsets[j].position;
                    buf[i++] = (byte) (response.offsets[j].position >> 8);
                    buf[i++] = (byte) (response.offsets[j].position >> 16);
                    buf[i++] = (byte) (response.offsets[j].position >> 24);
                    buf[i++] = (byte) response.offsets[j].length;
                    buf[i++] = (byte) (response.offsets[j].length >> 8);
                    buf[i++] = (byte) (response.offsets[j].length >> 16);
                    buf[i++] = (byte) (response.offsets[j].length >> 24);
                }

            } else {

                for (int j = 0; j < response.offsets.length; j++) {
                    buf[i++] = (byte) (response.offsets[j].position >> 24);
                    buf[i++] = (byte) (response.offsets[j].position >> 16);
                    buf[i++] = (byte) (response.offsets[j].position >> 8);
                    buf[i++] = (byte) response.offsets[j].position;
                    buf[i++] = (byte) (response.offsets[j].length >> 24);
                    buf[i++] = (byte) (response.offsets[j].length >> 16);
                    buf[i++] = (byte) (response.offsets[j].length >> 8);
                    buf[i++] = (byte) response.offsets[j].length;
                }

            }

            buffer.put(buf);

        } else {

            for (int j = 0; j < response.offsets.length; j++) {
                buffer.putCARD32asInt(response.offsets[j].position);
                buffer.putCARD32asInt(response.offsets[j].length);
            }

        }

        final byte[] bytes = response.bytes;

        // The byte block goes last, with the same true flag that readBody passes to getLISTofINT8.
        buffer.putLISTofINT8(bytes, true);
    }

    /**
     * Generic factory for this reply. Its readBody ignores the detail byte and the reply length
     * and decodes from the buffer's current position.
     */
    public static final IReplyFactory<RawQueryXBitmaps16Reply> factory = new IReplyFactory<RawQueryXBitmaps16Reply>() {

        @Override
        public QueryXBitmaps16ReplyEnvelope create(final long sequenceNumber,
                final RawQueryXBitmaps16Reply response) {
            return new QueryXBitmaps16ReplyEnvelope(sequenceNumber, response);
        }

        @Override
        public QueryXBitmaps16ReplyEnvelope readBody(final long sequenceNumber,
                final byte detail, final int replyLength,
                final XByteBuffer buffer) {
            return QueryXBitmaps16ReplyEnvelope.readBody(sequenceNumber,
                    buffer);
        }

    };

    public QueryXBitmaps16ReplyEnvelope(final long sequenceNumber,
            final RawQueryXBitmaps16Reply response) {
        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        // Delegates to the static getSize with this envelope's reply.
        return getSize(response);
    }

}
