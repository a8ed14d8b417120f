/*
 * Converts one reply to a ListFontsWithInfo request between three forms. The plain wire form is
 * handled by readBody, writeBody and getSize. The compressed form is handled by decode and encode,
 * which push each field through a cache taken from the client's response cache. The split form is
 * handled by FieldSet1, which keeps the name length and name as a key while its encode and decode
 * carry every other field. A non-empty name brings a fixed 52-byte font-info block, eight bytes
 * per font property, and the name. A zero name length has no info object at all, and on the wire
 * 52 filler bytes follow the empty name instead. Every reader must take fields in exactly the
 * order its paired writer produces them, and each encoder and decoder pair must use the same cache
 * keys and numeric arguments, so a change to one method has to be mirrored in its partner.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTwithINFO;
import com.meldavex.rx.xserver.clientconnector.reply.RawListFontsWithInfoReply;
import com.meldavex.rx.xserver.dix.font.misc.DrawDirection;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope pairing a RawListFontsWithInfoReply with a server index. The static methods do the
 * work, and the instance overrides near the end only hand the wrapped response to them.
 */
public final class ListFontsWithInfoReplyEnvelope extends XReplyEnvelope<RawListFontsWithInfoReply> {

    /**
     * Factory for the LIST_FONTS_WITH_INFO major opcode. It holds no state, and each of its
     * methods forwards straight to the envelope's constructor or to the matching static method
     * below.
     */
    public static final IReplyFactory<RawListFontsWithInfoReply> factory = new IReplyFactory<RawListFontsWithInfoReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.LIST_FONTS_WITH_INFO;
        }

        // The reply is identified by its major opcode alone, so no minor opcode is reported.
        @Override
        public Enum getMinorOpCode() {
            return null;
        }

        @Override
        public ListFontsWithInfoReplyEnvelope create(int serverIndex, RawListFontsWithInfoReply rawListFontsWithInfoReply) {
            return new ListFontsWithInfoReplyEnvelope(rawListFontsWithInfoReply, serverIndex);
        }

        // The header data byte is passed through unchanged because readBody takes the name length
        // from it.
        @Override
        public ListFontsWithInfoReplyEnvelope readBody(int serverIndex, int index, byte data, long sequenceNumber, int length, XByteBuffer buffer) {
            return ListFontsWithInfoReplyEnvelope.readBody(serverIndex, index, data, sequenceNumber, length, buffer);
        }

        // The request cache and client state go through unchanged; the static decode takes the
        // sequence number and client index from them.
        @Override
        public ListFontsWithInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return ListFontsWithInfoReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Computes the wire size, including an 8-byte lead that writeBody(OutputBuffer) subtracts
     * again before reserving body space. A non-empty name adds the 52-byte info block plus 8 bytes
     * per property. An empty name adds 52 filler bytes instead, so info is never dereferenced when
     * it may be null. Example: name "fixed" with nameLength 5 and 3 properties gives 8 + 52 + 24 +
     * 5, plus whatever XByteBuffer.pad(5) returns.
     */
    public static int getSize(RawListFontsWithInfoReply response) {
        int responseSize = 8;

        if (response.nameLength >0 ) {
            // These terms sum to 52, the same count that readBody skips and writeBody pads for a
            // zero-length name. Replies with and without info therefore share the same fixed part.
            responseSize += 12 + 4 + 12 + 4 + 2 + 2 + 2 + 2 + 1 + 1 + 1 + 1 + 2 + 2 + 4; // info.minBounds + pad(4) + info.maxBounds + pad(4) + info.minCharOrByte2 + info.maxCharOrByte2 + info.defaultChar + info.nFontProps + info.drawDirection + info.minByte1 + info.maxByte1 + info.allCharsExist + info.fontAscent + info.fontDescent + info.repliesHint
            // The length of the properties array is what is counted here, and it is also what
            // writeBody emits. The nFontProps field is not used for this count.
            responseSize +=  response.info.properties.length * (4 + 4); // info.properties[]
        }
        // The name is counted from the string's own length, while readBody reads nameLength bytes.
        // The two agree when the reply was built with nameLength equal to the name's length.
        responseSize += response.name.length(); // string8 name
        responseSize += XByteBuffer.pad(response.name.length()); // pad
        // With a zero name length, info is null and left untouched, and the 52 bytes are counted
        // as filler.
        if (response.nameLength == 0) {
            responseSize += 12 + 4 + 12 + 4 + 2 + 2 + 2 + 2 + 1 + 1 + 1 + 1 + 2 + 2 + 4; // defaultReply
        }

        return responseSize;
    }

    /**
     * Builds a reply from its parts. When nameLength is above zero, info must be non-null, because
     * getSize, writeBody and encode dereference it on that path. With a zero nameLength, info may
     * be null.
     */
    public static ListFontsWithInfoReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nameLength, RawFONTwithINFO info, String name) {
        RawListFontsWithInfoReply entry = new RawListFontsWithInfoReply(clientIndex, sequenceNumber, nameLength, info, name);
        return new ListFontsWithInfoReplyEnvelope(entry, serverIndex);
    }

    /**
     * Parses a reply body in plain wire format. The name length is the unsigned header data byte,
     * so it ranges from 0 to 255. Above zero, the info block and its properties are read first and
     * then the name. At zero, info stays null and the 52 filler bytes after the empty name are
     * skipped. The client index and sequence number come from the caller, not from the body.
     */
    public static ListFontsWithInfoReplyEnvelope readBody(int serverIndex, int clientIndex, byte data0, long sequenceNumber, int length, XByteBuffer buffer) {

        // the name length comes from the header data byte
        int nameLength = data0 & 0xFF;

        RawFONTwithINFO info;
        // Info is present only for a non-empty name; a zero-length name carries none.
        if (nameLength > 0) {
            RawCHARINFO minBounds;
            RawCHARINFO maxBounds;
            int minCharOrByte2;
            int maxCharOrByte2;
            int defaultChar;
            int nFontProps;
            int drawDirection;
            byte minByte1;
            byte maxByte1;
            int allCharsExist;
            int fontAscent;
            int fontDescent;
            int repliesHint;
            RawFONTPROP[] properties;
            {
                int leftSideBearing;
                int rightSideBearing;
                int characterWidth;
                int ascent;
                int descent;
                int attributes;
                {
                    leftSideBearing = buffer.getINT16asInt();
                    rightSideBearing = buffer.getINT16asInt();
                    characterWidth = buffer.getINT16asInt();
                    ascent = buffer.getINT16asInt();
                    descent = buffer.getINT16asInt();
                    attributes = buffer.getCARD16();
                }
                // minBounds is built before the same six locals are refilled for maxBounds.
                minBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                // These are the 4 pad bytes counted after minBounds in getSize and written by
                // putPAD8 in writeBody.
                buffer.skipPAD8(4);
                {
                    leftSideBearing = buffer.getINT16asInt();
                    rightSideBearing = buffer.getINT16asInt();
                    characterWidth = buffer.getINT16asInt();
                    ascent = buffer.getINT16asInt();
                    descent = buffer.getINT16asInt();
                    attributes = buffer.getCARD16();
                }
                maxBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                buffer.skipPAD8(4);
                // The four CARD16 values take 8 bytes and the four CARD8 values take 4, matching
                // the 2 + 2 + 2 + 2 and 1 + 1 + 1 + 1 terms in getSize.
                minCharOrByte2 = buffer.getCARD16();
                maxCharOrByte2 = buffer.getCARD16();
                defaultChar = buffer.getCARD16();
                nFontProps = buffer.getCARD16();
                // drawDirection and allCharsExist are kept as plain ints here. Only the compressed
                // path treats them as DrawDirection and XBoolean enums.
                drawDirection = buffer.getCARD8asInt();
                minByte1 = buffer.getCARD8asByte();
                maxByte1 = buffer.getCARD8asByte();
                allCharsExist = buffer.getCARD8asInt();
                fontAscent = buffer.getINT16asInt();
                fontDescent = buffer.getINT16asInt();
                repliesHint = buffer.getCARD32asInt();
            }
                // The property count read just above sizes the array, so zero gives an empty array
                // and no property bytes are read. Because the count is a CARD16, it can be as
                // large as 65535.
                properties = new RawFONTPROP[nFontProps];
                if (properties.length >= 11) { // tipping point without clear explanation
                    // get a chunk
                    int pos = 0;
                    // The whole property run, nFontProps * 8 bytes, is copied with one get and
                    // split into ints by hand. The shifts must follow the buffer's byte order so
                    // this branch yields the same values the per-field branch below gets from
                    // getCARD32asInt.
                    byte[] array = new byte[properties.length*8];
                    buffer.get(array);
                    // In little-endian order the first byte of each 4-byte group is the lowest.
                    // Example: bytes 01 00 00 00 give 1, whereas the big-endian branch would give
                    // 0x01000000.
                    if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        for (int i = 0; i < properties.length; i++) {
                            int name;
                            int value;

                            {
                                // pos advances by 8 per property, 4 for the atom and 4 for the
                                // value, so after the last property it equals array.length.
                                name =
                                    (array[pos++] & 0xFF) |
                                    ((array[pos++] & 0xFF) << 8) |
                                    ((array[pos++] & 0xFF) << 16) |
                                    ((array[pos++] & 0xFF) << 24);
                                value =
                                    (array[pos++] & 0xFF) |
                                    ((array[pos++] & 0xFF) << 8) |
                                    ((array[pos++] & 0xFF) << 16) |
                                    ((array[pos++] & 0xFF) << 24);
                            }

                            // The raw int is wrapped as an atom without any lookup; the value
                            // stays a bare int.
                            properties[i] = new RawFONTPROP(new RawATOM(name), value);
                        }
                    } else {
                        for (int i = 0; i < properties.length; i++) {
                            int name;
                            int value;

                            {
                                // In big-endian order the first byte is the highest, so bytes 00
                                // 00 00 2A give 42.
                                name =
                                    ((array[pos++] & 0xFF) << 24) |
                                    ((array[pos++] & 0xFF) << 16) |
                                    ((array[pos++] & 0xFF) << 8) |
                                    (array[pos++] & 0xFF);
                                value =
                                    ((array[pos++] & 0xFF) << 24) |
                                    ((array[pos++] & 0xFF) << 16) |
                                    ((array[pos++] & 0xFF) << 8) |
                                    (array[pos++] & 0xFF);
                            }

                            properties[i] = new RawFONTPROP(new RawATOM(name), value);
                        }
                    }
                } else {
                    // Below the threshold, each property is read with two getCARD32asInt calls on
                    // the buffer, atom first and then value.
                    for (int i = 0; i < properties.length; i++) {
                        int name;
                        int value;

                        {
                            name = buffer.getCARD32asInt();
                            value = buffer.getCARD32asInt();
                        }

                        properties[i] = new RawFONTPROP(new RawATOM(name), value);
                    }
                }
            // The nFontProps value is stored alongside the array, and at this point it equals the
            // array's length.
            info = new RawFONTwithINFO(minBounds, maxBounds, minCharOrByte2, maxCharOrByte2, defaultChar, nFontProps, drawDirection, minByte1, maxByte1, allCharsExist, fontAscent, fontDescent, repliesHint, properties);
        } else {
            info = null;
        }
        String name;
        // The name is read after the info, matching the order writeBody produces. The true flag is
        // passed the same way to putSTRING8 in writeBody.
        name = buffer.getSTRING8(nameLength, true);
        // An empty name still has 52 bytes in place of the info block. Skipping them keeps the
        // buffer position in step with getSize, which counts them too.
        if (nameLength == 0) {
            buffer.skipPAD8(52); // defaultReply
        }

        // The nameLength value is stored as read, so it can be compared with name.length() and
        // with the key that FieldSet1 captures.
        RawListFontsWithInfoReply entry = new RawListFontsWithInfoReply(clientIndex, sequenceNumber, nameLength, info, name);
        return new ListFontsWithInfoReplyEnvelope(entry, serverIndex);
    }

    /**
     * Writes the body in the order readBody reads it: the info block with 4 pad bytes after each
     * CHARINFO, the properties, the name, and 52 filler bytes for an empty name. The properties
     * array length decides how many properties go out, while info.nFontProps is written as given;
     * the two must agree for readBody to read the reply back. info is dereferenced only when
     * nameLength is above zero.
     */
    public static void writeBody(RawListFontsWithInfoReply response, XByteBuffer buffer) {

        if (response.nameLength > 0) {
            {

                buffer.putINT16asInt(response.info.minBounds.leftSideBearing);
                buffer.putINT16asInt(response.info.minBounds.rightSideBearing);
                buffer.putINT16asInt(response.info.minBounds.characterWidth);
                buffer.putINT16asInt(response.info.minBounds.ascent);
                buffer.putINT16asInt(response.info.minBounds.descent);
                buffer.putCARD16(response.info.minBounds.attributes);
            }
            // These pad bytes pair with the skipPAD8(4) calls in readBody.
            buffer.putPAD8(4);
            {
                buffer.putINT16asInt(response.info.maxBounds.leftSideBearing);
                buffer.putINT16asInt(response.info.maxBounds.rightSideBearing);
                buffer.putINT16asInt(response.info.maxBounds.characterWidth);
                buffer.putINT16asInt(response.info.maxBounds.ascent);
                buffer.putINT16asInt(response.info.maxBounds.descent);
                buffer.putCARD16(response.info.maxBounds.attributes);
            }
            buffer.putPAD8(4);
            buffer.putCARD16(response.info.minCharOrByte2);
            buffer.putCARD16(response.info.maxCharOrByte2);
            buffer.putCARD16(response.info.defaultChar);
            buffer.putCARD16(response.info.nFontProps);
            buffer.putCARD8asInt(response.info.drawDirection);
            buffer.putCARD8asByte(response.info.minByte1);
            buffer.putCARD8asByte(response.info.maxByte1);
            buffer.putCARD8asInt(response.info.allCharsExist);
            buffer.putINT16asInt(response.info.fontAscent);
            buffer.putINT16asInt(response.info.fontDescent);
            // The fixed 52-byte block ends here; what follows is exactly properties.length * 8
            // bytes.
            buffer.putCARD32asInt(response.info.repliesHint);

            if (response.info.properties.length >= 11) { // tipping point without clear explanation
                // get a chunk
                int pos = 0;
                // The properties are packed into one array in the buffer's byte order and written
                // with a single put, mirroring the chunked read in readBody. Example: a value of
                // 42 becomes 2A 00 00 00 in little-endian order and 00 00 00 2A in big-endian
                // order.
                byte[] array = new byte[response.info.properties.length*8];

                if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                    for (int i = 0; i < response.info.properties.length; i++) {

                        // The (byte) cast keeps only the low 8 bits, so shifting by 0, 8, 16 and
                        // 24 picks out each byte of the int in turn, lowest first.
                        array[pos++] = (byte) (response.info.properties[i].name.value);
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 8);
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 16);
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 24);

                        array[pos++] = (byte) (response.info.properties[i].value);
                        array[pos++] = (byte) (response.info.properties[i].value >> 8);
                        array[pos++] = (byte) (response.info.properties[i].value >> 16);
                        array[pos++] = (byte) (response.info.properties[i].value >> 24);
                    }
                } else {

                    for (int i = 0; i < response.info.properties.length; i++) {

                        // The same bytes as the little-endian loop are written here, highest
                        // first.
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 24);
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 16);
                        array[pos++] = (byte) (response.info.properties[i].name.value >> 8);
                        array[pos++] = (byte) (response.info.properties[i].name.value);

                        array[pos++] = (byte) (response.info.properties[i].value >> 24);
                        array[pos++] = (byte) (response.info.properties[i].value >> 16);
                        array[pos++] = (byte) (response.info.properties[i].value >> 8);
                        array[pos++] = (byte) (response.info.properties[i].value);
                    }

                }
                // pos equals array.length here, so the whole packed array is written.
                buffer.put(array);
            } else {
                for (int i = 0; i < response.info.properties.length; i++) {
                    {

                        buffer.putCARD32asInt(response.info.properties[i].name.value);
                        // The atom is written before the value, the order both readBody branches
                        // expect.
                        buffer.putCARD32asInt(response.info.properties[i].value);
                    }
                }
            }
        }
        buffer.putSTRING8(response.name, true);
        // This filler matches the 52 bytes that readBody skips and getSize counts for an empty
        // name.
        if (response.nameLength == 0) {
            buffer.putPAD8(52); // defaultReply
        }
    }

    /**
     * Rebuilds a reply from the compressed stream. Unlike readBody, the name length is the first
     * value in the stream, no pad bytes are read, the zero-length case has no 52-byte filler, and
     * properties are always decoded one at a time. The client index and sequence number come from
     * clientCache and requestCache rather than from the stream.
     */
    public static ListFontsWithInfoReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        int nameLength = buffer.decodeCARD8asInt();
        RawFONTwithINFO info;
        if (nameLength > 0) {
            RawCHARINFO minBounds;
            RawCHARINFO maxBounds;
            int minCharOrByte2;
            int maxCharOrByte2;
            int defaultChar;
            int nFontProps;
            int drawDirection;
            byte minByte1;
            byte maxByte1;
            int allCharsExist;
            int fontAscent;
            int fontDescent;
            int repliesHint;
            RawFONTPROP[] properties;
            {
                int leftSideBearing;
                int rightSideBearing;
                int characterWidth;
                int ascent;
                int descent;
                int attributes;
                {
                    // Each field pairs with the call that uses the same key string and numeric
                    // arguments in encode and FieldSet1.encode. Fields are decoded one right after
                    // another, so any difference in order, key or arguments puts the two sides out
                    // of step for every field that follows.
                    leftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.leftSideBearing", 8), 16);
                    rightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.rightSideBearing", 8), 16);
                    characterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.characterWidth", 8), 16);
                    ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.ascent", 8), 16);
                    descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.descent", 8), 16);
                    attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.attributes", 0, 2), 16, 2);
                }
                // No pad bytes follow the bounds in this stream, so readBody's skipPAD8 calls have
                // no counterpart here.
                minBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                {
                    leftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.leftSideBearing", 8), 16);
                    rightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.rightSideBearing", 8), 16);
                    characterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.characterWidth", 8), 16);
                    ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.ascent", 8), 16);
                    descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.descent", 8), 16);
                    attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.attributes", 0, 2), 16, 2);
                }
                maxBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                minCharOrByte2 = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minCharOrByte2", 0, 9), 16, 9);
                maxCharOrByte2 = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxCharOrByte2", 0, 9), 16, 9);
                defaultChar = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.defaultChar", 0, 9), 16, 9);
                nFontProps = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.nFontProps", 0, 8), 16, 8);
                // The enum fields take the enum class instead of a cache, and encode passes the
                // same classes. minByte1 and maxByte1 go through with neither a cache nor a class.
                drawDirection = buffer.decodeENUMasInt(DrawDirection.class);
                minByte1 = buffer.decodeCARD8asByte();
                maxByte1 = buffer.decodeCARD8asByte();
                allCharsExist = buffer.decodeENUMasInt(XBoolean.class);
                fontAscent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontAscent", 0, 9), 16, 9);
                fontDescent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontDescent", 0, 9), 16, 9);
                repliesHint = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.repliesHint", 0, 4), 32, 4);
            }
                // The array length comes from the decoded nFontProps, and each property consumes
                // one name and then one value.
                properties = new RawFONTPROP[nFontProps];
                for (int i = 0; i < properties.length; i++) {
                    int name;
                    int value;
                    {
                        // The same two keys serve every property in the loop rather than one key
                        // per index.
                        name = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.name.value", 0, 7), 32, 7);
                        value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.value", 0, 8), 32, 8);
                    }
                    properties[i] = new RawFONTPROP(new RawATOM(name), value);
                }
            info = new RawFONTwithINFO(minBounds, maxBounds, minCharOrByte2, maxCharOrByte2, defaultChar, nFontProps, drawDirection, minByte1, maxByte1, allCharsExist, fontAscent, fontDescent, repliesHint, properties);
        } else {
            info = null;
        }
        String name;
        // The string length is the nameLength decoded at the start. For zero, this pairs with
        // encodeString of an empty name, and no filler is decoded after it.
        name = buffer.decodeString(nameLength);

        // The client index and sequence number are not in the stream; they come from the client
        // state and the queued request entry.
        RawListFontsWithInfoReply entry = new RawListFontsWithInfoReply(clientCache.index, requestCache.sequenceNumber, nameLength, info, name);
        return new ListFontsWithInfoReplyEnvelope(entry, serverIndex);
    }

    /**
     * Writes the compressed form that decode reads back. nameLength goes first, then the info
     * fields and properties only for a non-empty name, and then the name. The count written is
     * info.nFontProps, but the loop runs over properties.length, so decode recovers the same array
     * only when the two are equal.
     */
    public static void encode(RawListFontsWithInfoReply response, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // nameLength is encoded without a cache, as a plain CARD8, and it decides whether decode
        // reads any info at all.
        buffer.encodeCARD8asInt(response.nameLength);

        if (response.nameLength > 0) {
            {

                buffer.encodeINT16asInt(response.info.minBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.leftSideBearing", 8), 16);
                buffer.encodeINT16asInt(response.info.minBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.rightSideBearing", 8), 16);
                buffer.encodeINT16asInt(response.info.minBounds.characterWidth, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.characterWidth", 8), 16);
                buffer.encodeINT16asInt(response.info.minBounds.ascent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.ascent", 8), 16);
                buffer.encodeINT16asInt(response.info.minBounds.descent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.descent", 8), 16);
                buffer.encodeCARD16(response.info.minBounds.attributes, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.attributes", 0, 2), 16, 2);
            }
            {
                buffer.encodeINT16asInt(response.info.maxBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.leftSideBearing", 8), 16);
                buffer.encodeINT16asInt(response.info.maxBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.rightSideBearing", 8), 16);
                buffer.encodeINT16asInt(response.info.maxBounds.characterWidth, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.characterWidth", 8), 16);
                buffer.encodeINT16asInt(response.info.maxBounds.ascent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.ascent", 8), 16);
                buffer.encodeINT16asInt(response.info.maxBounds.descent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.descent", 8), 16);
                buffer.encodeCARD16(response.info.maxBounds.attributes, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.attributes", 0, 2), 16, 2);
            }
            buffer.encodeCARD16(response.info.minCharOrByte2, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minCharOrByte2", 0, 9), 16, 9);
            buffer.encodeCARD16(response.info.maxCharOrByte2, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxCharOrByte2", 0, 9), 16, 9);
            buffer.encodeCARD16(response.info.defaultChar, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.defaultChar", 0, 9), 16, 9);
            buffer.encodeCARD16(response.info.nFontProps, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.nFontProps", 0, 8), 16, 8);
            // Enums are encoded against their class, DrawDirection and XBoolean, so the int values
            // must belong to those enums.
            buffer.encodeENUMasInt(response.info.drawDirection, DrawDirection.class);
            buffer.encodeCARD8asByte(response.info.minByte1);
            buffer.encodeCARD8asByte(response.info.maxByte1);
            buffer.encodeENUMasInt(response.info.allCharsExist, XBoolean.class);
            buffer.encodeINT16asInt(response.info.fontAscent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontAscent", 0, 9), 16, 9);
            buffer.encodeINT16asInt(response.info.fontDescent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontDescent", 0, 9), 16, 9);
            buffer.encodeCARD32asInt(response.info.repliesHint, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.repliesHint", 0, 4), 32, 4);

            // Each property contributes one atom value and then one property value, the order
            // decode reads them in.
            for (int i = 0; i < response.info.properties.length; i++) {
                {

                    buffer.encodeCARD32asInt(response.info.properties[i].name.value, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.name.value", 0, 7), 32, 7);
                    buffer.encodeCARD32asInt(response.info.properties[i].value, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.value", 0, 8), 32, 8);
                }
            }
        }
        // The name is written even when it is empty, since decode always calls decodeString with
        // the decoded length.
        buffer.encodeString(response.name);
    }

    /**
     * The reply is handed to XReplyEnvelope, and the instance methods below read it back through
     * the inherited response field.
     */
    public ListFontsWithInfoReplyEnvelope(RawListFontsWithInfoReply request, int serverIndex) {
        super(request, serverIndex);
    }


    @Override
    public int getSize() {
        // This delegates to the static size calculation, so the result still includes the 8-byte
        // lead.
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Only the body is reserved here. getSize includes the 8-byte lead, which this method does
        // not write, so those 8 bytes are subtracted before output.need.
        final XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // This delegates to the static encode, which writes nameLength and the name itself;
        // FieldSet1.encode leaves both out.
        encode(response, requestCache, clientCache, buffer);
    }

    @Override
    public ResponseFieldSet[] getFieldSets() {

        // Returns a single field set keyed on the name length and name; its encode and decode
        // carry the remaining fields.
        return new ResponseFieldSet[]{
            new ListFontsWithInfoReplyEnvelope.FieldSet1(this),
        };
    }

    /**
     * Splits a reply into a key part and a payload part. The key is nameLength and name, captured
     * at construction; the payload is everything else, which encode writes and decode reads.
     * decode rebuilds the reply from the stored key plus the stream, so it must be called on a
     * field set equal to the one whose encode produced that stream.
     */
    public static final class FieldSet1 implements ResponseFieldSet<RawListFontsWithInfoReply> {

        private final int nameLength;
        private final String name;

        /**
         * Only nameLength and name are copied; the info block is not kept. Two replies with the
         * same name and length therefore give equal field sets, whatever their font details.
         */
        public FieldSet1(XResponseEnvelope<RawListFontsWithInfoReply> envelope) {
            RawListFontsWithInfoReply response = envelope.getResponse();
            this.nameLength = response.nameLength;
            this.name = response.name;
        }

        @Override
        public EventCode getResponseCode() {
            return EventCode.Reply;
        }

        /**
         * The sequence number is handed to decode as a parameter, so this field set does not
         * encode it.
         */
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        /**
         * Follows the same sequence as the static encode, minus its leading encodeCARD8asInt of
         * nameLength and its trailing encodeString of the name, which this field set holds
         * instead.
         */
        @Override
        public void encode(XResponseEnvelope<RawListFontsWithInfoReply> envelope, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
            RawListFontsWithInfoReply response = envelope.getResponse();
            // The branch tests the envelope's nameLength, while decode tests the stored one; the
            // two match only when encode and decode use equal field sets.
            if (response.nameLength > 0) {
                {

                    buffer.encodeINT16asInt(response.info.minBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.leftSideBearing", 8), 16);
                    buffer.encodeINT16asInt(response.info.minBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.rightSideBearing", 8), 16);
                    buffer.encodeINT16asInt(response.info.minBounds.characterWidth, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.characterWidth", 8), 16);
                    buffer.encodeINT16asInt(response.info.minBounds.ascent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.ascent", 8), 16);
                    buffer.encodeINT16asInt(response.info.minBounds.descent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.descent", 8), 16);
                    buffer.encodeCARD16(response.info.minBounds.attributes, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.attributes", 0, 2), 16, 2);
                }
                {
                    buffer.encodeINT16asInt(response.info.maxBounds.leftSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.leftSideBearing", 8), 16);
                    buffer.encodeINT16asInt(response.info.maxBounds.rightSideBearing, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.rightSideBearing", 8), 16);
                    buffer.encodeINT16asInt(response.info.maxBounds.characterWidth, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.characterWidth", 8), 16);
                    buffer.encodeINT16asInt(response.info.maxBounds.ascent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.ascent", 8), 16);
                    buffer.encodeINT16asInt(response.info.maxBounds.descent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.descent", 8), 16);
                    buffer.encodeCARD16(response.info.maxBounds.attributes, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.attributes", 0, 2), 16, 2);
                }
                buffer.encodeCARD16(response.info.minCharOrByte2, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minCharOrByte2", 0, 9), 16, 9);
                buffer.encodeCARD16(response.info.maxCharOrByte2, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxCharOrByte2", 0, 9), 16, 9);
                buffer.encodeCARD16(response.info.defaultChar, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.defaultChar", 0, 9), 16, 9);
                buffer.encodeCARD16(response.info.nFontProps, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.nFontProps", 0, 8), 16, 8);
                buffer.encodeENUMasInt(response.info.drawDirection, DrawDirection.class);
                buffer.encodeCARD8asByte(response.info.minByte1);
                buffer.encodeCARD8asByte(response.info.maxByte1);
                buffer.encodeENUMasInt(response.info.allCharsExist, XBoolean.class);
                buffer.encodeINT16asInt(response.info.fontAscent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontAscent", 0, 9), 16, 9);
                buffer.encodeINT16asInt(response.info.fontDescent, clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontDescent", 0, 9), 16, 9);
                buffer.encodeCARD32asInt(response.info.repliesHint, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.repliesHint", 0, 4), 32, 4);

                for (int i = 0; i < response.info.properties.length; i++) {
                    {

                        buffer.encodeCARD32asInt(response.info.properties[i].name.value, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.name.value", 0, 7), 32, 7);
                        buffer.encodeCARD32asInt(response.info.properties[i].value, clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.value", 0, 8), 32, 8);
                    }
                }
            }
        }

        /**
         * Mirrors the static decode but takes nameLength and name from this field set instead of
         * the stream, and the sequence number from the parameter rather than requestCache. Keys,
         * arguments and order must stay identical to FieldSet1.encode above.
         */
        @Override
        public XResponseEnvelope<RawListFontsWithInfoReply> decode(final int serverIndex, final long sequenceNumber, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            RawFONTwithINFO info;
            if (nameLength > 0) {
                RawCHARINFO minBounds;
                RawCHARINFO maxBounds;
                int minCharOrByte2;
                int maxCharOrByte2;
                int defaultChar;
                int nFontProps;
                int drawDirection;
                byte minByte1;
                byte maxByte1;
                int allCharsExist;
                int fontAscent;
                int fontDescent;
                int repliesHint;
                RawFONTPROP[] properties;
                {
                    int leftSideBearing;
                    int rightSideBearing;
                    int characterWidth;
                    int ascent;
                    int descent;
                    int attributes;
                    {
                        leftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.leftSideBearing", 8), 16);
                        rightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.rightSideBearing", 8), 16);
                        characterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.characterWidth", 8), 16);
                        ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.ascent", 8), 16);
                        descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.descent", 8), 16);
                        attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minBounds.attributes", 0, 2), 16, 2);
                    }
                    minBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                    {
                        leftSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.leftSideBearing", 8), 16);
                        rightSideBearing = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.rightSideBearing", 8), 16);
                        characterWidth = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.characterWidth", 8), 16);
                        ascent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.ascent", 8), 16);
                        descent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.descent", 8), 16);
                        attributes = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxBounds.attributes", 0, 2), 16, 2);
                    }
                    maxBounds = new RawCHARINFO(leftSideBearing, rightSideBearing, characterWidth, ascent, descent, attributes);
                    minCharOrByte2 = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.minCharOrByte2", 0, 9), 16, 9);
                    maxCharOrByte2 = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.maxCharOrByte2", 0, 9), 16, 9);
                    defaultChar = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.defaultChar", 0, 9), 16, 9);
                    nFontProps = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.nFontProps", 0, 8), 16, 8);
                    drawDirection = buffer.decodeENUMasInt(DrawDirection.class);
                    minByte1 = buffer.decodeCARD8asByte();
                    maxByte1 = buffer.decodeCARD8asByte();
                    allCharsExist = buffer.decodeENUMasInt(XBoolean.class);
                    fontAscent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontAscent", 0, 9), 16, 9);
                    fontDescent = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawListFontsWithInfoReply.info.fontDescent", 0, 9), 16, 9);
                    repliesHint = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.repliesHint", 0, 4), 32, 4);
                }
                    // nFontProps sizes the array here just as in the static decode, so a zero
                    // count reads no properties.
                    properties = new RawFONTPROP[nFontProps];
                    for (int i = 0; i < properties.length; i++) {
                        int name;
                        int value;
                        {
                            name = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.name.value", 0, 7), 32, 7);
                            value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawListFontsWithInfoReply.info.properties.value", 0, 8), 32, 8);
                        }
                        properties[i] = new RawFONTPROP(new RawATOM(name), value);
                    }
                info = new RawFONTwithINFO(minBounds, maxBounds, minCharOrByte2, maxCharOrByte2, defaultChar, nFontProps, drawDirection, minByte1, maxByte1, allCharsExist, fontAscent, fontDescent, repliesHint, properties);
            } else {
                // A stored nameLength of zero means no info is decoded and the stream is left
                // untouched.
                info = null;
            }
            // Here name refers to the String field, because the int name declared in the property
            // loop is scoped to that loop.
            RawListFontsWithInfoReply response = new RawListFontsWithInfoReply(clientCache.index, sequenceNumber, nameLength, info, name);
            return new ListFontsWithInfoReplyEnvelope(response, serverIndex);
        }

        /**
         * Combines the response code, nameLength and name with the usual multiply-by-31 scheme. It
         * stays consistent with equals, which compares the same two fields; the response code is
         * the same for every FieldSet1. name must be non-null for this method to work.
         */
        @Override
        public int hashCode() {
            int result;
            result = getResponseCode().ordinal();
            result = 31 * result + nameLength;
            result = 31 * result + name.hashCode();
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {return true;}
            // An exact class match is used rather than instanceof, so only another FieldSet1 can
            // be equal.
            if ((obj == null) || (getClass() != obj.getClass())) {return false;}
            ListFontsWithInfoReplyEnvelope.FieldSet1 that = (ListFontsWithInfoReplyEnvelope.FieldSet1) obj;
            // Length and name are the only fields compared, matching what hashCode combines.
            if (nameLength != that.nameLength) {return false;}
            if (!name.equals(that.name)) {return false;}
            return true;
        }

        @Override
        public String toString() {
            // Returns a fixed label naming the key fields, without their values.
            return  "ListFontsWithInfoReplyEnvelope.FieldSet1[nameLength, name]";
        }
    }



}
