/*
 * Encodes and decodes the body of a reply carrying X font information: flags, character range,
 * draw direction, default character, min and max character bounds, font ascent and descent, then a
 * table of property offset entries, the raw property bytes and trailing padding. readBody and
 * writeBody walk the same field order, so a change to one must be mirrored in the other and in
 * getSize. The shared factory hands incoming bodies to readBody, while create and the constructor
 * build outgoing envelopes. Property offset entries are 20 bytes each. They are moved field by
 * field, or, when there are five or more, as one block converted by hand using the buffer's byte
 * order.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawOFFSET32;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawPROP_INFO;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawPROP_OFFSET;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_CHAR_INFO;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_FONT_INFO;
import com.meldavex.rx.fsprotocol.raw.reply.RawQueryXInfoReply;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

public final class QueryXInfoReplyEnvelope extends FSReplyEnvelope<RawQueryXInfoReply> {
    /**
     * Factory that builds these envelopes either from an already decoded reply or straight from
     * bytes; the readBody path ignores the detail byte and the declared length and relies only on
     * the counts inside the body.
     */
    public static final IReplyFactory<RawQueryXInfoReply> factory = new IReplyFactory<RawQueryXInfoReply>() {
        @Override
        public QueryXInfoReplyEnvelope create(final long sequenceNumber, final RawQueryXInfoReply reply) {
            return new QueryXInfoReplyEnvelope(sequenceNumber, reply);
        }

        @Override
        public QueryXInfoReplyEnvelope readBody(final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) {
            return QueryXInfoReplyEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    /**
     * Computes the encoded size from the reply contents rather than from a buffer, so it can be
     * called before anything is written. For example, with 3 property entries, 40 property bytes
     * and a pad of p, the result is 52 + 60 + 40 + p.
     */
    public static int getSize(final RawQueryXInfoReply response) {
        int size = 52;
        // Each property offset entry takes 20 bytes: name position and length and value position
        // and length as 32-bit values, then one type byte and 3 padding bytes.
        size += 20 * response.fontInfo.propertyData.offsets.length;
        size += response.fontInfo.propertyData.bytes.length;
        // The pad comes from the same RawQueryXInfoReply.getPadLength call that readBody and
        // writeBody use, so all three agree on it.
        size += RawQueryXInfoReply.getPadLength(response.fontInfo);
        return size;
    }
    /**
     * Builds an outgoing reply from font info alone; the caller supplies the sequence number the
     * reply belongs to.
     */
    public static QueryXInfoReplyEnvelope create(final long sequenceNumber, final RawX_FONT_INFO fontInfo) {
        final RawQueryXInfoReply response = new RawQueryXInfoReply(fontInfo);
        return new QueryXInfoReplyEnvelope(sequenceNumber, response);
    }

    /**
     * Reads fields in exactly the order writeBody emits them. The buffer position must be at the
     * first body byte, and on return it sits just past the trailing padding.
     */
    public static QueryXInfoReplyEnvelope readBody(final long sequenceNumber, final XByteBuffer buffer) {
        final int flags = buffer.getCARD32asInt();
        final short firstRow = buffer.getCARD8();
        final short firstCol = buffer.getCARD8();
        final short lastRow = buffer.getCARD8();
        final short lastCol = buffer.getCARD8();
        final int drawDirection = buffer.getCARD8asInt();
        // One unused byte between the draw direction and the default character, matched by
        // putPAD8(1) in writeBody.
        buffer.skipPAD8(1);
        final short defaultCharRow = buffer.getCARD8();
        final short defaultCharCol = buffer.getCARD8();
        // Each bounds record is five signed 16-bit metrics followed by an unsigned 16-bit
        // attributes field, 12 bytes in all.
        final RawX_CHAR_INFO minBounds;
        {
            final short leftBearing = buffer.getINT16();
            final short rightBearing = buffer.getINT16();
            final short width = buffer.getINT16();
            final short ascent = buffer.getINT16();
            final short descent = buffer.getINT16();
            final int attributes = buffer.getCARD16();
            minBounds = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
        }
        final RawX_CHAR_INFO maxBounds;
        {
            final short leftBearing = buffer.getINT16();
            final short rightBearing = buffer.getINT16();
            final short width = buffer.getINT16();
            final short ascent = buffer.getINT16();
            final short descent = buffer.getINT16();
            final int attributes = buffer.getCARD16();
            maxBounds = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
        }
        final short fontAscent = buffer.getINT16();
        final short fontDescent = buffer.getINT16();
        // nOffsets counts 20-byte entries and nBytes counts raw property bytes; they size the two
        // arrays read below.
        final int nOffsets = buffer.getCARD32asInt();
        final int nBytes = buffer.getCARD32asInt();

        // Zero entries give an empty array, both loops below are skipped, and only the property
        // bytes remain to be read.
        final RawPROP_OFFSET[] offsets = new RawPROP_OFFSET[nOffsets];
        // Five or more entries take the bulk path, and fewer are read with per-field buffer calls.
        // Both branches must decode the same 20-byte layout, so the threshold only changes how the
        // bytes are fetched.
        if (offsets.length >= 5) {
            // Many entries: read the whole block at once and decode it by hand
            int index = 0;
            // One get fills the whole table, so 5 entries need a 100-byte array, and the buffer
            // advances past all entries at once.
            final byte[] bytes = new byte[20 * offsets.length];
            buffer.get(bytes);


            // The raw bytes carry no byte order of their own, so the buffer's declared order
            // decides how each 32-bit value is assembled.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < offsets.length; ++i) {
                    final RawOFFSET32 name;
                    {
                        // Little-endian puts the lowest byte first, so bytes 0x10, 0x00, 0x00,
                        // 0x00 give 16. The & 0xFF stops a negative byte's sign extension from
                        // setting the high bits.
                        final int position = ((bytes[index++] & 0xFF)) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                        final int length = ((bytes[index++] & 0xFF)) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                        name = new RawOFFSET32(position, length);
                    }

                    final RawOFFSET32 value;
                    {
                        final int position = ((bytes[index++] & 0xFF)) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                        final int length = ((bytes[index++] & 0xFF)) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24);
                        value = new RawOFFSET32(position, length);
                    }

                    // The type is the 17th byte of the entry.
                    final int type = bytes[index++] & 0xFF;
                    // Skips the three padding bytes so that index lands at the start of the next
                    // 20-byte entry.
                    index += 3;
                    offsets[i] = new RawPROP_OFFSET(name, value, type);
                }
            } else {
                for (int i = 0; i < offsets.length; ++i) {
                    final RawOFFSET32 name;
                    {
                        // Big-endian puts the highest byte first, so the same bytes 0x10, 0x00,
                        // 0x00, 0x00 give 0x10000000 here.
                        final int position = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF);
                        final int length = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF);
                        name = new RawOFFSET32(position, length);
                    }

                    final RawOFFSET32 value;
                    {
                        final int position = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF);
                        final int length = ((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF);
                        value = new RawOFFSET32(position, length);
                    }

                    final int type = bytes[index++] & 0xFF;
                    index += 3;
                    offsets[i] = new RawPROP_OFFSET(name, value, type);
                }
            }
        } else {
            // Per-field reads let the buffer apply its own byte order; the sequence of calls must
            // match the 20-byte layout decoded by the bulk path.
            for (int i = 0; i < offsets.length; ++i) {
                final RawOFFSET32 name;
                {
                    final int position = buffer.getCARD32asInt();
                    final int length = buffer.getCARD32asInt();
                    name = new RawOFFSET32(position, length);
                }

                final RawOFFSET32 value;
                {
                    final int position = buffer.getCARD32asInt();
                    final int length = buffer.getCARD32asInt();
                    value = new RawOFFSET32(position, length);
                }

                final int type = buffer.getCARD8asInt();
                buffer.skipPAD8(3);
                offsets[i] = new RawPROP_OFFSET(name, value, type);
            }
        }


        // The property bytes follow the offset table directly, and their count comes from nBytes
        // read above.
        final byte[] bytes = new byte[nBytes];
        buffer.getLISTofINT8(bytes);
        final RawPROP_INFO propertyData = new RawPROP_INFO(offsets, bytes);

        final RawX_FONT_INFO fontInfo = new RawX_FONT_INFO(flags, firstRow, firstCol, lastRow, lastCol, drawDirection, defaultCharRow, defaultCharCol,
                minBounds, maxBounds, fontAscent, fontDescent, propertyData);
        // Padding can only be computed once fontInfo is built, because getPadLength takes the font
        // info. Skipping it keeps the buffer position in step with the padding writeBody emits.
        buffer.skipPAD8(RawQueryXInfoReply.getPadLength(fontInfo));
        final RawQueryXInfoReply response = new RawQueryXInfoReply(fontInfo);
        return new QueryXInfoReplyEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the body in the same order readBody reads it. The buffer's byte order, set by the
     * caller, decides both the per-field puts and the hand-encoded bulk block.
     */
    public static void writeBody(final RawQueryXInfoReply response, final XByteBuffer buffer) {
        buffer.putCARD32asInt(response.fontInfo.flags);
        buffer.putCARD8(response.fontInfo.firstRow);
        buffer.putCARD8(response.fontInfo.firstCol);
        buffer.putCARD8(response.fontInfo.lastRow);
        buffer.putCARD8(response.fontInfo.lastCol);
        buffer.putCARD8asInt(response.fontInfo.drawDirection);
        buffer.putPAD8(1);
        buffer.putCARD8(response.fontInfo.defaultCharRow);
        buffer.putCARD8(response.fontInfo.defaultCharCol);

        buffer.putINT16(response.fontInfo.minBounds.leftBearing);
        buffer.putINT16(response.fontInfo.minBounds.rightBearing);
        buffer.putINT16(response.fontInfo.minBounds.width);
        buffer.putINT16(response.fontInfo.minBounds.ascent);
        buffer.putINT16(response.fontInfo.minBounds.descent);
        buffer.putCARD16(response.fontInfo.minBounds.attributes);

        buffer.putINT16(response.fontInfo.maxBounds.leftBearing);
        buffer.putINT16(response.fontInfo.maxBounds.rightBearing);
        buffer.putINT16(response.fontInfo.maxBounds.width);
        buffer.putINT16(response.fontInfo.maxBounds.ascent);
        buffer.putINT16(response.fontInfo.maxBounds.descent);
        buffer.putCARD16(response.fontInfo.maxBounds.attributes);

        buffer.putINT16(response.fontInfo.fontAscent);
        buffer.putINT16(response.fontInfo.fontDescent);

        // Both counts are written before the table and the bytes so that a reader can size its
        // arrays first, as readBody does.
        final int nOffsets = response.fontInfo.propertyData.offsets.length;
        buffer.putCARD32asInt(nOffsets);

        final int nBytes = response.fontInfo.propertyData.bytes.length;
        buffer.putCARD32asInt(nBytes);

        // Uses the same five-entry threshold as readBody; for a given buffer order, either path
        // produces identical bytes.
        if (response.fontInfo.propertyData.offsets.length >= 5) {
            // Many entries: encode them into one block and write it at once
            int index = 0;
            // A new Java array is zero-filled, so the 3 padding bytes passed over by index += 3 go
            // out as zeros without explicit writes.
            final byte[] bytes = new byte[20 * response.fontInfo.propertyData.offsets.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.fontInfo.propertyData.offsets.length; ++i) {
                    // In little-endian order, position 16 is stored as 0x10, 0x00, 0x00, 0x00;
                    // each cast to byte keeps only the low 8 bits of the shifted value.
                    bytes[index++] = (byte) (response.fontInfo.propertyData.offsets[i].name.position);
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].type));
                    index += 3;
                }
            } else {
                for (int i = 0; i < response.fontInfo.propertyData.offsets.length; ++i) {
                    // Big-endian reverses the order, highest byte first, matching the decoding in
                    // readBody's else branch.
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.position >> 8));
                    bytes[index++] = (byte) (response.fontInfo.propertyData.offsets[i].name.position);
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].name.length));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.position));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 24));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 16));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length >> 8));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].value.length));
                    bytes[index++] = ((byte)(response.fontInfo.propertyData.offsets[i].type));
                    index += 3;
                }
            }
            // The whole table is written with one put after every entry has been encoded.
            buffer.put(bytes);
        } else {
            // Fewer than five entries go out field by field, with putPAD8(3) supplying the padding
            // that the bulk path gets from the zeroed array.
            for (int i = 0; i < response.fontInfo.propertyData.offsets.length; ++i) {
                buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].name.position);
                buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].name.length);
                buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].value.position);
                buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].value.length);
                buffer.putCARD8asInt(response.fontInfo.propertyData.offsets[i].type);
                buffer.putPAD8(3);
            }
        }

        // The raw property bytes follow the table; their count was already written as nBytes.
        buffer.putLISTofINT8(response.fontInfo.propertyData.bytes);
        // The trailing padding uses the same computation as getSize and readBody, so all three
        // agree on the body length.
        buffer.putPAD8(RawQueryXInfoReply.getPadLength(response.fontInfo));
    }

    /**
     * Used by the factory and by create to wrap an already built reply; the reply passed to super
     * is the response that getSize reads.
     */
    public QueryXInfoReplyEnvelope(final long sequenceNumber, final RawQueryXInfoReply response) {
        super(sequenceNumber, response);
    }

    /**
     * Delegates to the static getSize with the stored response.
     */
    @Override
    public int getSize() {
        return getSize(response);
    }
}
