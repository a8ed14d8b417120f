/*
 * Encodes and decodes the body of a font listing reply that carries one font's name along with its
 * fixed font metrics and a table of font properties. readBody and writeBody walk the same field
 * order, and getSize adds up the same fields, so a change to any one of the three must be made in
 * the other two as well. A name length of zero, taken from the header's detail byte, marks a reply
 * with no body at all; in that case the font info and name stay null. The factory lets generic
 * reply code build or parse these envelopes without naming this class.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawOFFSET32;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawPROP_INFO;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawPROP_OFFSET;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_CHAR_INFO;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawX_FONT_INFO;
import com.meldavex.rx.fsprotocol.raw.reply.RawListFontsWithXInfoReply;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public final class ListFontsWithXInfoReplyEnvelope extends FSReplyEnvelope<RawListFontsWithXInfoReply> {
    /**
     * Upper bound, in bytes, on any single read buffer: property records are read 200 at a time
     * (4000 / 20), and raw property bytes in slices of at most 4000.
     */
    private static final int READ_CHUNK = 4000;

    /**
     * Reads count bytes, splitting a large count into slices so memory grows with the bytes
     * actually copied rather than being allocated in full from a declared length. For example, a
     * count of 9000 reads 4000, then 4000, then 1000. Callers must reject negative counts first,
     * as readBody does.
     */
    private static byte[] readBytes(XByteBuffer buffer, int count) {
        if (count <= READ_CHUNK) {
            byte[] bytes = new byte[count];
            buffer.getLISTofINT8(bytes);
            return bytes;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK);
        byte[] chunk = new byte[READ_CHUNK];
        for (int remaining = count; remaining > 0; ) {
            int n = Math.min(remaining, READ_CHUNK);
            // getLISTofINT8 is handed the whole array, so the last, shorter slice needs an array
            // of exactly n bytes, or it would consume bytes that belong to the next field.
            if (n < chunk.length) chunk = new byte[n];
            buffer.getLISTofINT8(chunk);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Body size in bytes, adding the same fields that writeBody emits. With nameLength 0, only the
     * fixed 4 is counted. Otherwise it adds 4 for repliesHint and 48 for the fixed font info
     * (flags 4, row and column bytes 4, direction plus pad 2, default char 2, two bounds of 12
     * each, ascent and descent 4, two counts 8). Then it adds 20 per property record, the property
     * bytes, one per name character, and the pad. For example, 2 records, 30 bytes and a
     * 10-character name give 4+4+48+40+30+10 plus the pad.
     */
    public static int getSize(RawListFontsWithXInfoReply response) {
        int size = 4;
        if (response.nameLength > 0) size += 4;
        if (response.nameLength > 0) {
            size += 48;
            size += 20*response.fontInfo.propertyData.offsets.length;
            size += response.fontInfo.propertyData.bytes.length;
        }
        if (response.nameLength > 0) size += response.name.length();
        if (response.nameLength > 0) size += RawListFontsWithXInfoReply.getPadLength(response.fontInfo, response.name);
        return size;
    }

    /**
     * The caller must keep nameLength consistent with name and, when nameLength is above zero,
     * supply a non-null fontInfo, because getSize and writeBody dereference both.
     */
    public static ListFontsWithXInfoReplyEnvelope create(long sequenceNumber, int nameLength, int repliesHint, RawX_FONT_INFO fontInfo, String name) {
        RawListFontsWithXInfoReply response = new RawListFontsWithXInfoReply(nameLength, repliesHint, fontInfo, name);
        return new ListFontsWithXInfoReplyEnvelope(sequenceNumber, response);
    }
    /**
     * Parses the body that follows the header. detail holds the name length as an unsigned byte,
     * so a detail of -56 means 200, and zero means nothing more is read. Fields come in wire
     * order: repliesHint, the fixed font info, the two property counts, the records, the property
     * bytes, then the name and its pad.
     */
    public static ListFontsWithXInfoReplyEnvelope readBody(long sequenceNumber, byte detail, XByteBuffer buffer) {
        int nameLength = detail & 0xff;
        int repliesHint = (nameLength > 0) ? buffer.getCARD32asInt() : 0;
        RawX_FONT_INFO fontInfo = null;
        if (nameLength > 0) {
            int flags = buffer.getCARD32asInt();
            short firstRow = buffer.getCARD8();
            short firstCol = buffer.getCARD8();
            short lastRow = buffer.getCARD8();
            short lastCol = buffer.getCARD8();
            int drawDirection = buffer.getCARD8asInt();
            // Skips the single pad byte after the draw direction; writeBody emits one at the same
            // spot.
            buffer.skipPAD8(1);
            short defaultCharRow = buffer.getCARD8();
            short defaultCharCol = buffer.getCARD8();
            short leftBearing = buffer.getINT16();
            short rightBearing = buffer.getINT16();
            short width = buffer.getINT16();
            short ascent = buffer.getINT16();
            short descent = buffer.getINT16();
            int attributes = buffer.getCARD16();
            RawX_CHAR_INFO minBounds = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
            // The same locals are reused: the second run of six fields forms maxBounds.
            leftBearing = buffer.getINT16();
            rightBearing = buffer.getINT16();
            width = buffer.getINT16();
            ascent = buffer.getINT16();
            descent = buffer.getINT16();
            attributes = buffer.getCARD16();
            RawX_CHAR_INFO maxBounds = new RawX_CHAR_INFO(leftBearing, rightBearing, width, ascent, descent, attributes);
            short fontAscent = buffer.getINT16();
            short fontDescent = buffer.getINT16();
            int nOffsets = buffer.getCARD32asInt();
            int nBytes = buffer.getCARD32asInt();
            // A negative count would otherwise become a negative array size or loop bound, so
            // parsing stops here with an exception.
            if (nOffsets < 0 || nBytes < 0) throw new IllegalArgumentException("Invalid font property counts: " + nOffsets + ", " + nBytes);

            // Initial capacity is capped at 200, so a large declared count does not preallocate a
            // list before its records have been read.
            List<RawPROP_OFFSET> offsetList = new ArrayList<RawPROP_OFFSET>(Math.min(nOffsets, READ_CHUNK / 20));
            // Five or more records are read in bulk and decoded by hand; fewer are read field by
            // field. Both paths expect the same 20-byte record layout.
            if (nOffsets >= 5) {
                for (int remaining = nOffsets; remaining > 0; ) {
                    // Records are read in batches of at most 200 (4000 bytes); for example, 450
                    // records are read as 200, 200 and 50.
                    int count = Math.min(remaining, READ_CHUNK / 20);
                    byte[] temp = new byte[20*count];
                    buffer.get(temp);
                    int tempIndex = 0;
                    // The raw bytes bypass the typed getters, so the buffer's byte order is
                    // applied here. For bytes 01 00 00 00, little-endian gives 1 and big-endian
                    // gives 16777216.
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < count; i++) {
                            // Each record holds name position, name length, value position and
                            // value length, four bytes each, then a type byte and three pad bytes,
                            // 20 bytes in all.
                            int position = (temp[tempIndex++] & 0xff) | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 24;
                            int length = (temp[tempIndex++] & 0xff) | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 24;
                            RawOFFSET32 name = new RawOFFSET32(position, length);
                            position = (temp[tempIndex++] & 0xff) | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 24;
                            length = (temp[tempIndex++] & 0xff) | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 24;
                            RawOFFSET32 value = new RawOFFSET32(position, length);
                            int type = (temp[tempIndex++] & 0xff);
                            // Skipping the 3 pad bytes leaves tempIndex on the first byte of the
                            // next record.
                            tempIndex += 3;
                            offsetList.add(new RawPROP_OFFSET(name, value, type));
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            // Same layout as the little-endian branch, with the most significant
                            // byte first.
                            int position = (temp[tempIndex++] & 0xff) << 24 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff);
                            int length = (temp[tempIndex++] & 0xff) << 24 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff);
                            RawOFFSET32 name = new RawOFFSET32(position, length);
                            position = (temp[tempIndex++] & 0xff) << 24 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff);
                            length = (temp[tempIndex++] & 0xff) << 24 | (temp[tempIndex++] & 0xff) << 16 | (temp[tempIndex++] & 0xff) << 8 | (temp[tempIndex++] & 0xff);
                            RawOFFSET32 value = new RawOFFSET32(position, length);
                            int type = (temp[tempIndex++] & 0xff);
                            tempIndex += 3;
                            offsetList.add(new RawPROP_OFFSET(name, value, type));
                        }
                    }
                    remaining -= count;
                }
            } else {
                for (int i = 0; i < nOffsets; i++) {
                    int position = buffer.getCARD32asInt();
                    int length = buffer.getCARD32asInt();
                    RawOFFSET32 name = new RawOFFSET32(position, length);
                    position = buffer.getCARD32asInt();
                    length = buffer.getCARD32asInt();
                    RawOFFSET32 value = new RawOFFSET32(position, length);
                    int type = buffer.getCARD8asInt();
                    buffer.skipPAD8(3);
                    offsetList.add(new RawPROP_OFFSET(name, value, type));
                }
            }
            RawPROP_OFFSET[] offsets = offsetList.toArray(new RawPROP_OFFSET[offsetList.size()]);
            // Property bytes follow the records directly; nBytes was already checked to be
            // non-negative, which readBytes relies on.
            byte[] bytes = readBytes(buffer, nBytes);
            RawPROP_INFO propertyData = new RawPROP_INFO(offsets, bytes);
            fontInfo = new RawX_FONT_INFO(flags, firstRow, firstCol, lastRow, lastCol, drawDirection, defaultCharRow, defaultCharCol, minBounds, maxBounds, fontAscent, fontDescent, propertyData);
        }
        // The pad length depends on both fontInfo and name, so fontInfo must be complete before
        // the name and pad are read.
        String name = (nameLength > 0) ? buffer.getSTRING8(nameLength, false) : null;
        if (nameLength > 0) buffer.skipPAD8(RawListFontsWithXInfoReply.getPadLength(fontInfo, name));
        RawListFontsWithXInfoReply response = new RawListFontsWithXInfoReply(nameLength, repliesHint, fontInfo, name);
        return new ListFontsWithXInfoReplyEnvelope(sequenceNumber, response);
    }
    /**
     * Writes the body in the order readBody reads it. The two counts come from the array lengths,
     * so they always match the records and bytes that follow. Nothing is written when nameLength
     * is 0; otherwise fontInfo and name must be non-null.
     */
    public static void writeBody(RawListFontsWithXInfoReply response, XByteBuffer buffer) {
        if (response.nameLength > 0) buffer.putCARD32asInt(response.repliesHint);
        if (response.nameLength > 0) {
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
            buffer.putCARD32asInt(response.fontInfo.propertyData.offsets.length);
            buffer.putCARD32asInt(response.fontInfo.propertyData.bytes.length);

            // Mirrors the read side: five or more records are packed into one array and written
            // with a single put, while fewer go through the typed writers.
            if (response.fontInfo.propertyData.offsets.length >= 5) {
                // A new array is zero-filled, so the three pad bytes skipped in each record go out
                // as zeros. This array holds every record at once: 300 records make one 6000-byte
                // array.
                byte[] temp = new byte[20*response.fontInfo.propertyData.offsets.length];
                int tempIndex = 0;
                // The typed writers are bypassed, so the byte order is applied by hand, with
                // little-endian emitting the low byte of each value first.
                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < response.fontInfo.propertyData.offsets.length; i++) {
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].name.position;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 8);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 24);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].name.length;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 8);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 24);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].value.position;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 8);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 24);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].value.length;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 8);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 24);
                        // Only the low 8 bits of type fit the one-byte field.
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].type;
                        tempIndex += 3;
                    }
                } else {
                    for (int i = 0; i < response.fontInfo.propertyData.offsets.length; i++) {
                        // Big-endian emits the high byte of each value first.
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 24);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.position >> 8);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].name.position;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 24);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].name.length >> 8);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].name.length;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 24);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.position >> 8);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].value.position;
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 24);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 16);
                        temp[tempIndex++] = (byte)(response.fontInfo.propertyData.offsets[i].value.length >> 8);
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].value.length;
                        temp[tempIndex++] = (byte)response.fontInfo.propertyData.offsets[i].type;
                        tempIndex += 3;
                    }
                }
                buffer.put(temp);
            } else {
                for (int i = 0; i < response.fontInfo.propertyData.offsets.length; i++) {
                    buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].name.position);
                    buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].name.length);
                    buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].value.position);
                    buffer.putCARD32asInt(response.fontInfo.propertyData.offsets[i].value.length);
                    buffer.putCARD8asInt(response.fontInfo.propertyData.offsets[i].type);
                    buffer.putPAD8(3);
                }
            }
            buffer.putLISTofINT8(response.fontInfo.propertyData.bytes);
        }
        if (response.nameLength > 0) buffer.putSTRING8(response.name, false);
        // Uses the same pad length as readBody and getSize, so all three agree on the total size.
        if (response.nameLength > 0) buffer.putPAD8(RawListFontsWithXInfoReply.getPadLength(response.fontInfo, response.name));
    }

    /**
     * Adapter for generic reply code. The length argument goes unused because readBody derives
     * every size from the detail byte and the counts inside the body.
     */
    public static final IReplyFactory<RawListFontsWithXInfoReply> factory = new IReplyFactory<RawListFontsWithXInfoReply>() {
        @Override public ListFontsWithXInfoReplyEnvelope create(long sequenceNumber, RawListFontsWithXInfoReply response) { return new ListFontsWithXInfoReplyEnvelope(sequenceNumber, response); }
        @Override public ListFontsWithXInfoReplyEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buffer) { return ListFontsWithXInfoReplyEnvelope.readBody(sequenceNumber, detail, buffer); }
    };

    public ListFontsWithXInfoReplyEnvelope(long sequenceNumber, RawListFontsWithXInfoReply response) { super(sequenceNumber, response); }

    /**
     * Delegates to the static getSize, so an instance and a caller holding only the raw reply
     * compute the same value.
     */
    @Override public int getSize() { return getSize(response); }
}
