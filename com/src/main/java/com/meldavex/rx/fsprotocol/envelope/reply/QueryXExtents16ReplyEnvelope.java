/*
 * Encodes and decodes the body of a reply holding a list of character extents, each with five
 * signed 16-bit metrics and an unsigned 16-bit attributes value, and computes its encoded size.
 * readBody reads a single 32-bit count and then the extents; writeBody writes them in the same
 * order. At four or more extents both switch to a path that packs all 12-byte records into one
 * byte array, honouring the buffer's byte order. create and the factory wrap a
 * RawQueryXExtents16Reply with a sequence number, and the factory's readBody delegates to the
 * static reader.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_CHAR_INFO;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXExtents16Reply;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

public final class QueryXExtents16ReplyEnvelope extends
        FSReplyEnvelope<RawQueryXExtents16Reply> {
    /**
     * Adds a fixed 8 and twelve bytes per extent: five 16-bit signed fields and one 16-bit
     * attributes field. For example, 3 extents give 8 + 36 = 44. This must match what writeBody
     * emits.
     */
    public static int getSize(final RawQueryXExtents16Reply response) {
        int s = 8;

        s += 12 * response.extents.length;

        return s;
    }

    public static QueryXExtents16ReplyEnvelope create(
            final long sequenceNumber, final RawX_CHAR_INFO[] extents) {
        // Builds the raw reply from the given extents and wraps it with the sequence number.
        final RawQueryXExtents16Reply response = new RawQueryXExtents16Reply(
                extents);

        return new QueryXExtents16ReplyEnvelope(sequenceNumber, response);
    }

    public static QueryXExtents16ReplyEnvelope readBody(
            final long sequenceNumber, final XByteBuffer buffer) {
        // Only one count precedes the list. A negative value makes the array allocation throw
        // NegativeArraySizeException.
        final int nExtents = buffer.getCARD32asInt();
        final RawX_CHAR_INFO[] extents = new RawX_CHAR_INFO[nExtents];

        // Larger lists are read in one bulk transfer and decoded by hand
        if (extents.length >= 4) {
            int i = 0;
            // Each extent is twelve bytes in fixed order: leftBearing, rightBearing, width,
            // ascent, descent, attributes.
            final byte[] buf = new byte[12 * extents.length];

            buffer.get(buf);

            // The buffer's byte order decides how each byte pair is joined, so results match what
            // getINT16 and getCARD16 return on the short-list path.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {

                for (int j = 0; j < extents.length; j++) {
                    // The (short) cast restores the sign. Little-endian bytes 0xFF 0xFF combine to
                    // 65535 and become -1, while 0x05 0x00 stay 5.
                    final short leftBearing = (short) (buf[i++] & 0xff | (buf[i++] & 0xff) << 8);
                    final short rightBearing = (short) (buf[i++] & 0xff | (buf[i++] & 0xff) << 8);
                    final short width = (short) (buf[i++] & 0xff | (buf[i++] & 0xff) << 8);
                    final short ascent = (short) (buf[i++] & 0xff | (buf[i++] & 0xff) << 8);
                    final short descent = (short) (buf[i++] & 0xff | (buf[i++] & 0xff) << 8);
                    // Attributes skip the cast and stay an unsigned int, so 0xFF 0xFF gives 65535
                    // rather than -1.
                    final int attributes = buf[i++] & 0xff | (buf[i++] & 0xff) << 8;

                    extents[j] = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
                }

            } else {

                for (int j = 0; j < extents.length; j++) {
                    // Big-endian puts the high byte first, so bytes 0x01 0x02 give 258 and 0xFF
                    // 0xFE give -2 after the cast.
                    final short leftBearing = (short) ((buf[i++] & 0xff) << 8 | buf[i++] & 0xff);
                    final short rightBearing = (short) ((buf[i++] & 0xff) << 8 | buf[i++] & 0xff);
                    final short width = (short) ((buf[i++] & 0xff) << 8 | buf[i++] & 0xff);
                    final short ascent = (short) ((buf[i++] & 0xff) << 8 | buf[i++] & 0xff);
                    final short descent = (short) ((buf[i++] & 0xff) << 8 | buf[i++] & 0xff);
                    final int attributes = (buf[i++] & 0xff) << 8 | buf[i++] & 0xff;

                    extents[j] = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
                }

            }

        } else {

            // Fewer than four extents go through per-field reads in the same field order.
            for (int j = 0; j < extents.length; j++) {
                final short leftBearing = buffer.getINT16();
                final short rightBearing = buffer.getINT16();
                final short width = buffer.getINT16();
                final short ascent = buffer.getINT16();
                final short descent = buffer.getINT16();
                final int attributes = buffer.getCARD16();

                extents[j] = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
            }

        }

        final RawQueryXExtents16Reply response = new RawQueryXExtents16Reply(
                extents);

        return new QueryXExtents16ReplyEnvelope(sequenceNumber, response);
    }

    public static void writeBody(final RawQueryXExtents16Reply response,
            final XByteBuffer buffer) {
        final int nExtents = response.extents.length;

        // The count goes first, since readBody reads it before allocating the array.
        buffer.putCARD32asInt(nExtents);

        // Larger lists are encoded by hand and written in one bulk transfer
        if (response.extents.length >= 4) {
            int i = 0;
            // The array is sized to exactly twelve bytes per extent, filled completely, then
            // written with one put.
            final byte[] buf = new byte[12 * response.extents.length];

            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {

                for (int j = 0; j < response.extents.length; j++) {
                    // Casting to byte keeps the low eight bits and >> 8 supplies the next eight. A
                    // leftBearing of -1 is written as 0xFF 0xFF and reads back as -1 through
                    // readBody's short cast.
                    buf[i++] = (byte) response.extents[j].leftBearing;
                    buf[i++] = (byte) (response.extents[j].leftBearing >> 8);
                    buf[i++] = (byte) response.extents[j].rightBearing;
                    buf[i++] = (byte) (response.extents[j].rightBearing >> 8);
                    buf[i++] = (byte) response.extents[j].width;
                    buf[i++] = (byte) (response.extents[j].width >> 8);
                    buf[i++] = (byte) response.extents[j].ascent;
                    buf[i++] = (byte) (response.extents[j].ascent >> 8);
                    buf[i++] = (byte) response.extents[j].descent;
                    buf[i++] = (byte) (response.extents[j].descent >> 8);
                    // Attributes are split the same way. Only their low 16 bits reach the wire, so
                    // any higher bits would be lost.
                    buf[i++] = (byte) response.extents[j].attributes;
                    buf[i++] = (byte) (response.extents[j].attributes >> 8);
                }

            } else {

                for (int j = 0; j < response.extents.length; j++) {
                    // Big-endian writes each field's high byte first, mirroring readBody's decode
                    // of the same order.
                    buf[i++] = (byte) (response.extents[j].leftBearing >> 8);
                    buf[i++] = (byte) response.extents[j].leftBearing;
                    buf[i++] = (byte) (response.extents[j].rightBearing >> 8);
                    buf[i++] = (byte) response.extents[j].rightBearing;
                    buf[i++] = (byte) (response.extents[j].width >> 8);
                    buf[i++] = (byte) response.extents[j].width;
                    buf[i++] = (byte) (response.extents[j].ascent >> 8);
                    buf[i++] = (byte) response.extents[j].ascent;
                    buf[i++] = (byte) (response.extents[j].descent >> 8);
                    buf[i++] = (byte) response.extents[j].descent;
                    buf[i++] = (byte) (response.extents[j].attributes >> 8);
                    buf[i++] = (byte) response.extents[j].attributes;
                }

            }

            // All 12 * n bytes go to the buffer in a single put once the array is filled.
            buffer.put(buf);

        } else {

            // Lists under four extents are written field by field, so the threshold must stay
            // equal to readBody's for the two to agree on layout.
            for (int j = 0; j < response.extents.length; j++) {
                buffer.putINT16(response.extents[j].leftBearing);
                buffer.putINT16(response.extents[j].rightBearing);
                buffer.putINT16(response.extents[j].width);
                buffer.putINT16(response.extents[j].ascent);
                buffer.putINT16(response.extents[j].descent);
                buffer.putCARD16(response.extents[j].attributes);
            }

        }
    }

    /**
     * Generic factory for this reply. Its readBody ignores the detail byte and reply length and
     * decodes from the buffer's current position.
     */
    public static final IReplyFactory<RawQueryXExtents16Reply> factory = new IReplyFactory<RawQueryXExtents16Reply>() {

        @Override
        public QueryXExtents16ReplyEnvelope create(final long sequenceNumber,
                final RawQueryXExtents16Reply response) {
            return new QueryXExtents16ReplyEnvelope(sequenceNumber, response);
        }

        @Override
        public QueryXExtents16ReplyEnvelope readBody(
                final long sequenceNumber, final byte detail,
                final int replyLength, final XByteBuffer buffer) {
            return QueryXExtents16ReplyEnvelope.readBody(sequenceNumber, buffer);
        }

    };

    public QueryXExtents16ReplyEnvelope(final long sequenceNumber,
            final RawQueryXExtents16Reply response) {
        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        // Delegates to the static getSize with this envelope's reply.
        return getSize(response);
    }

}
