/*
 * Converts the reply to an XKB GetIndicatorMap request between three forms: the raw X wire body, a
 * compressed stream, and the in-memory RawXkbGetIndicatorMapReply held by this envelope. The
 * static factory exposes the keyboard extension opcodes and forwards to the static create,
 * readBody and decode through the IReplyFactory interface, so no instance is needed to parse a
 * reply. readBody and writeBody mirror each other over 24 fixed body bytes plus 12 bytes per
 * indicator. decode and encode mirror each other over the compressed stream, so each pair must
 * keep the same field order. On every path the number of indicator records comes from the set bits
 * of the which mask, not from the nIndicators byte.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicator;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBIndicatorMap;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetIndicatorMapReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XkbGetIndicatorMapReplyEnvelope extends XReplyEnvelope<RawXkbGetIndicatorMapReply> {

    /**
     * Every method here either reports an opcode or forwards to a static member or the constructor
     * of this class.
     */
    public static final IReplyFactory<RawXkbGetIndicatorMapReply> factory = new IReplyFactory<RawXkbGetIndicatorMapReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetIndicatorMap;
        }

        public XkbGetIndicatorMapReplyEnvelope create(int serverIndex, RawXkbGetIndicatorMapReply reply) {
            return new XkbGetIndicatorMapReplyEnvelope(reply, serverIndex);
        }

        public XkbGetIndicatorMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XkbGetIndicatorMapReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
        }

        public XkbGetIndicatorMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbGetIndicatorMapReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Total reply length in bytes is 32 for the fixed header and body plus 12 per indicator
     * record, so 3 indicators give 32 + 36 = 68. The instance writeBody subtracts 8 from this, so
     * the fixed part here must stay in step with the bytes the static writeBody puts.
     */
    public static int getSize(RawXkbGetIndicatorMapReply reply) {
        int size = 32;
        size += 12 * reply.indicatorMap.indicators.length;
        return size;
    }

    /**
     * Builds an envelope from values already in memory, without reading any buffer.
     */
    public static XkbGetIndicatorMapReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, XKBIndicatorMap indicatorMap) {
        RawXkbGetIndicatorMapReply reply = new RawXkbGetIndicatorMapReply(clientIndex, sequenceNumber, deviceID, indicatorMap);

        return new XkbGetIndicatorMapReplyEnvelope(reply, serverIndex);
    }

    /**
     * Parses the part of the reply after its first 8 bytes. The device ID comes from the detail
     * argument because it is not in the body.
     */
    public static XkbGetIndicatorMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
        byte deviceID = detail;
        int which = buffer.getCARD32asInt();
        int realIndicators = buffer.getCARD32asInt();
        int nIndicators = buffer.getCARD8asInt();
        // The 3 + 12 padding bytes bring the fixed body to 4 + 4 + 1 + 15 = 24 bytes, matching the
        // putPAD8 calls in writeBody.
        buffer.skipPAD8(3);
        buffer.skipPAD8(12);

        // There is one record per set bit of which. For example, which = 0b1011 has three bits, so
        // three 12-byte records follow, whatever nIndicators holds. A which of zero gives an empty
        // array, and nothing more is read.
        XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];

        // With three or more records, the whole block is copied in one get and split by hand; with
        // fewer, each field is read through the buffer's getters. Both paths must yield the same
        // values, so a layout change has to be made in both.
        if (indicators.length >= 3) {
            int index = 0;

            byte[] bytes = new byte[12 * indicators.length];

            buffer.get(bytes);

            // Multi-byte fields are assembled to match the buffer's byte order. Each byte is
            // masked with 0xFF so that a byte such as 0x80 becomes 128 instead of sign-extending
            // to a negative int.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < indicators.length; i++) {
                    int flags = (int) bytes[index++] & 0xFF;
                    int whichGroups = (int) bytes[index++] & 0xFF;
                    int groups = (int) bytes[index++] & 0xFF;
                    int whichMods = (int) bytes[index++] & 0xFF;
                    int mods = (int) bytes[index++] & 0xFF;
                    int realMods = (int) bytes[index++] & 0xFF;
                    // Low byte first: the bytes 0x34 then 0x12 give virtualMods 0x1234, and
                    // controls is built the same way over four bytes.
                    int virtualMods = ((int) bytes[index++] & 0xFF) | (((int) bytes[index++] & 0xFF) << 8);
                    int controls = ((int) bytes[index++] & 0xFF) | ( ( (int) bytes[index++] & 0xFF) << 8) | (( (int) bytes[index++] & 0xFF) << 16) | (( (int) bytes[index++] & 0xFF) << 24);
                    indicators[i] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                }
            }
            else {
                for (int i = 0; i < indicators.length; i++) {
                    int flags = (int) bytes[index++] & 0xFF;
                    int whichGroups = (int) bytes[index++] & 0xFF;
                    int groups = (int) bytes[index++] & 0xFF;
                    int whichMods = (int) bytes[index++] & 0xFF;
                    int mods = (int) bytes[index++] & 0xFF;
                    int realMods = (int) bytes[index++] & 0xFF;
                    // High byte first: the bytes 0x12 then 0x34 give virtualMods 0x1234, and
                    // controls is built the same way over four bytes.
                    int virtualMods = (((int) bytes[index++] & 0xFF) << 8) | ((int) bytes[index++] & 0xFF);
                    int controls = (((int) bytes[index++] & 0xFF) << 24) | ( ( (int) bytes[index++] & 0xFF) << 16) | (( (int) bytes[index++] & 0xFF) << 8) | ((int) bytes[index++] & 0xFF);
                    indicators[i] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
                }
            }
        }
        else {

            for (int i = 0; i < indicators.length; i++) {
                int flags = buffer.getCARD8asInt();
                int whichGroups = buffer.getCARD8asInt();
                int groups = buffer.getCARD8asInt();
                int whichMods = buffer.getCARD8asInt();
                int mods = buffer.getCARD8asInt();
                int realMods = buffer.getCARD8asInt();
                int virtualMods = buffer.getCARD16();
                int controls = buffer.getCARD32asInt();
                indicators[i] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
            }
        }

        XKBIndicatorMap indicatorMap = new XKBIndicatorMap(which, realIndicators, nIndicators, indicators);

        RawXkbGetIndicatorMapReply reply = new RawXkbGetIndicatorMapReply(clientIndex, sequenceNumber, deviceID, indicatorMap);

        return new XkbGetIndicatorMapReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the same 24 fixed bytes and 12-byte records that readBody parses, in the same order.
     * The device ID is not written here, since readBody takes it from the detail byte.
     */
    public static void writeBody(RawXkbGetIndicatorMapReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.indicatorMap.which);
        buffer.putCARD32asInt(response.indicatorMap.realIndicators);
        buffer.putCARD8asInt(response.indicatorMap.nIndicators);
        buffer.putPAD8(3);
        buffer.putPAD8(12);

        // Same split as readBody: three or more records are packed into one array and written with
        // a single put, while fewer go out field by field. In the packed path each int is narrowed
        // by a cast, so only its low 8, 16 or 32 bits reach the wire.
        if (response.indicatorMap.indicators.length >= 3) {
            int index = 0;

            byte[] bytes = new byte[12 * response.indicatorMap.indicators.length];

            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.indicatorMap.indicators.length; i++) {
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].flags;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].whichGroups;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].groups;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].whichMods;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].mods;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].realMods;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].virtualMods;
                    // Shifting before the cast picks the next higher byte, so virtualMods 0x1234
                    // is written as 0x34 then 0x12.
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].virtualMods >> 8);
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].controls;
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 8);
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 16);
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 24);
                }
            }
            else {
                for (int i = 0; i < response.indicatorMap.indicators.length; i++) {
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].flags;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].whichGroups;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].groups;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].whichMods;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].mods;
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].realMods;
                    // Big-endian order puts the high byte first, so virtualMods 0x1234 is written
                    // as 0x12 then 0x34.
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].virtualMods >> 8);
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].virtualMods;
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 24);
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 16);
                    bytes[index++] = (byte) (response.indicatorMap.indicators[i].controls >> 8);
                    bytes[index++] = (byte) response.indicatorMap.indicators[i].controls;
                }
            }

            buffer.put(bytes);
        }
        else {

            for (int i = 0; i < response.indicatorMap.indicators.length; i++) {
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].flags);
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].whichGroups);
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].groups);
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].whichMods);
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].mods);
                buffer.putCARD8asInt(response.indicatorMap.indicators[i].realMods);
                buffer.putCARD16(response.indicatorMap.indicators[i].virtualMods);
                buffer.putCARD32asInt(response.indicatorMap.indicators[i].controls);
            }
        }
    }

    /**
     * Reads the compressed form written by encode, field for field, with no padding. Unlike
     * readBody, the device ID is in the stream, and the client index and sequence number come from
     * the two cache arguments.
     */
    public static XkbGetIndicatorMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte deviceID = buffer.decodeCARD8asByte();
        int which = buffer.decodeCARD32asInt();
        int realIndicators = buffer.decodeCARD32asInt();
        int nIndicators = buffer.decodeCARD8asInt();

        // The record count is again the bit count of which, so the stream must hold exactly that
        // many records after the header fields.
        XKBIndicator[] indicators = new XKBIndicator[Integer.bitCount(which)];

        for (int i = 0; i < indicators.length; i++) {
            int flags = buffer.decodeCARD8asInt();
            int whichGroups = buffer.decodeCARD8asInt();
            int groups = buffer.decodeCARD8asInt();
            int whichMods = buffer.decodeCARD8asInt();
            int mods = buffer.decodeCARD8asInt();
            int realMods = buffer.decodeCARD8asInt();
            int virtualMods = buffer.decodeCARD16();
            int controls = buffer.decodeCARD32asInt();
            indicators[i] = new XKBIndicator(flags, whichGroups, groups, whichMods, mods, realMods, virtualMods, controls);
        }

        XKBIndicatorMap indicatorMap = new XKBIndicatorMap(which, realIndicators, nIndicators, indicators);

        RawXkbGetIndicatorMapReply reply = new RawXkbGetIndicatorMapReply(clientCache.index, requestCache.sequenceNumber, deviceID, indicatorMap);

        return new XkbGetIndicatorMapReplyEnvelope(reply, serverIndex);
    }

    /**
     * The field order here must match decode exactly. The loop runs over indicators.length while
     * decode reads Integer.bitCount(which) records, so the array must hold one entry per set bit
     * of which, or the decoder falls out of step with the stream.
     */
    public static void encode(RawXkbGetIndicatorMapReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(response.deviceID);
        buffer.encodeCARD32asInt(response.indicatorMap.which);
        buffer.encodeCARD32asInt(response.indicatorMap.realIndicators);
        buffer.encodeCARD8asInt(response.indicatorMap.nIndicators);

        for (int i = 0; i < response.indicatorMap.indicators.length; i++) {
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].flags);
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].whichGroups);
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].groups);
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].whichMods);
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].mods);
            buffer.encodeCARD8asInt(response.indicatorMap.indicators[i].realMods);
            buffer.encodeCARD16(response.indicatorMap.indicators[i].virtualMods);
            buffer.encodeCARD32asInt(response.indicatorMap.indicators[i].controls);
        }
    }

    /**
     * Only passes the reply and server index on; the methods below read the reply back through the
     * inherited response field.
     */
    public XkbGetIndicatorMapReplyEnvelope(RawXkbGetIndicatorMapReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves the body only: getSize minus the first 8 bytes, which is 24 plus 12 per
        // indicator, exactly what the static writeBody puts.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
