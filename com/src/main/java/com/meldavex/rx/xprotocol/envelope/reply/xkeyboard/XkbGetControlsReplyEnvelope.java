/*
 * Converts the XKB GetControls reply between three forms: a RawXkbGetControlsReply holding its
 * fields, the X wire layout read and written through XByteBuffer, and a compact stream coded
 * through XDecodeBuffer and XEncodeBuffer. readBody and writeBody handle the wire body that
 * follows the 8-byte reply header, and getSize gives the full length including that header. decode
 * and encode handle the compact stream and must visit the fields in the same order. The static
 * factory ties these entry points to the keyboard-extension opcodes, and every path wraps its
 * result in an envelope that also records the server index.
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
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetControlsReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Instance methods pass the wrapped response to static twins, so code holding only a raw reply can
 * size, write or encode it without building an envelope.
 */
public final class XkbGetControlsReplyEnvelope extends XReplyEnvelope<RawXkbGetControlsReply> {

    /**
     * Pairs major opcode X_KEYBOARD and minor opcode XkbGetControls with this class's constructors
     * and parsers, so replies to that request are built and read by the methods below.
     */
    public static final IReplyFactory<RawXkbGetControlsReply> factory = new IReplyFactory<RawXkbGetControlsReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        @Override
        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetControls;
        }

        @Override
        public XkbGetControlsReplyEnvelope create(int serverIndex, RawXkbGetControlsReply reply) {
            return new XkbGetControlsReplyEnvelope(reply, serverIndex);
        }

        @Override
        public XkbGetControlsReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XkbGetControlsReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
        }

        @Override
        public XkbGetControlsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbGetControlsReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public XkbGetControlsReplyEnvelope(RawXkbGetControlsReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * Full reply length including the 8-byte header: with a 32-byte perKeyRepeat this is 60 + 32 +
     * XByteBuffer.pad(32).
     */
    public static int getSize(RawXkbGetControlsReply reply) {
        // 60 is the 8 header bytes plus the 52 fixed body bytes: eight for the CARD8 fields and
        // pad, thirty for fifteen CARD16 values, two pad and twelve for three CARD32 masks.
        int size = 60;
        size += reply.perKeyRepeat.length;
        // Adds whatever padding XByteBuffer.pad requires after the list, matching what writeBody
        // reserves.
        size += XByteBuffer.pad(reply.perKeyRepeat.length);
        return size;
    }

    /**
     * Builds a reply from separate field values, for callers that create the reply themselves
     * rather than reading it from a stream.
     */
    public static XkbGetControlsReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, int mkDefaultButton, int numGroups, int groupsWrap, int internalMods, int ignoreLockMods, int internalRealMods, int ignoreLockRealMods, int internalVMods, int ignoreLockVMods, int repeatDelay, int repeatInterval, int slowKeysDelay, int debounceDelay, int mkDelay, int mkInterval, int mkTimeToMax, int mkMaxSpeed, int mkCurve, int axOptions, int axTimeout, int axtOptsMask, int axtOptsValues, int axtControlsMask, int axtControlsValues, int enabledControls, byte[] perKeyRepeat) {
        RawXkbGetControlsReply reply = new RawXkbGetControlsReply(clientIndex, sequenceNumber, deviceID, mkDefaultButton, numGroups, groupsWrap, internalMods, ignoreLockMods, internalRealMods, ignoreLockRealMods, internalVMods, ignoreLockVMods, repeatDelay, repeatInterval, slowKeysDelay, debounceDelay, mkDelay, mkInterval, mkTimeToMax, mkMaxSpeed, mkCurve, axOptions, axTimeout, axtOptsMask, axtOptsValues, axtControlsMask, axtControlsValues, enabledControls, perKeyRepeat);
        return new XkbGetControlsReplyEnvelope(reply, serverIndex);
    }

    /**
     * Expects the buffer positioned just past the 8-byte header, and reads fields in exactly the
     * order writeBody emits them, so any change here must be made in both places.
     */
    public static XkbGetControlsReplyEnvelope readBody(int serverIndex, int clientIndex, byte deviceID, long sequenceNumber, int length, XByteBuffer buffer) {
        int mkDefaultButton = buffer.getCARD8asInt();
        int numGroups = buffer.getCARD8asInt();
        int groupsWrap = buffer.getCARD8asInt();
        int internalMods = buffer.getCARD8asInt();
        int ignoreLockMods = buffer.getCARD8asInt();
        int internalRealMods = buffer.getCARD8asInt();
        int ignoreLockRealMods = buffer.getCARD8asInt();
        // Skipping the single pad byte keeps the read position in step with writeBody; the seven
        // CARD8 fields plus this byte fill the first 8 body bytes.
        buffer.skipPAD8(1);
        int internalVMods = buffer.getCARD16();
        int ignoreLockVMods = buffer.getCARD16();
        int repeatDelay = buffer.getCARD16();
        int repeatInterval = buffer.getCARD16();
        int slowKeysDelay = buffer.getCARD16();
        int debounceDelay = buffer.getCARD16();
        int mkDelay = buffer.getCARD16();
        int mkInterval = buffer.getCARD16();
        int mkTimeToMax = buffer.getCARD16();
        int mkMaxSpeed = buffer.getCARD16();
        // mkCurve is the only signed 16-bit field, so negative curves keep their sign when widened
        // to int.
        int mkCurve = buffer.getINT16asInt();
        int axOptions = buffer.getCARD16();
        int axTimeout = buffer.getCARD16();
        int axtOptsMask = buffer.getCARD16();
        int axtOptsValues = buffer.getCARD16();
        // These two pad bytes bring the body offset to 40, where the three CARD32 masks begin.
        buffer.skipPAD8(2);
        int axtControlsMask = buffer.getCARD32asInt();
        int axtControlsValues = buffer.getCARD32asInt();
        int enabledControls = buffer.getCARD32asInt();
        // The array is always allocated at 32 bytes, so readBody always reads exactly 32 list
        // entries after the masks.
        byte[] perKeyRepeat = new byte[32];
        buffer.getLISTofINT8(perKeyRepeat, true);
        RawXkbGetControlsReply reply = new RawXkbGetControlsReply(clientIndex, sequenceNumber, deviceID, mkDefaultButton, numGroups, groupsWrap, internalMods, ignoreLockMods, internalRealMods, ignoreLockRealMods, internalVMods, ignoreLockVMods, repeatDelay, repeatInterval, slowKeysDelay, debounceDelay, mkDelay, mkInterval, mkTimeToMax, mkMaxSpeed, mkCurve, axOptions, axTimeout, axtOptsMask, axtOptsValues, axtControlsMask, axtControlsValues, enabledControls, perKeyRepeat);
        return new XkbGetControlsReplyEnvelope(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves only the body, getSize() minus the 8 header bytes; for a 32-byte list that is
        // 84 plus the list padding.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    /**
     * Writes the body in readBody's order, including both pad runs, so a written reply reads back
     * to the same field values.
     */
    public static void writeBody(RawXkbGetControlsReply response, XByteBuffer buffer) {
        buffer.putCARD8asInt(response.mkDefaultButton);
        buffer.putCARD8asInt(response.numGroups);
        buffer.putCARD8asInt(response.groupsWrap);
        buffer.putCARD8asInt(response.internalMods);
        buffer.putCARD8asInt(response.ignoreLockMods);
        buffer.putCARD8asInt(response.internalRealMods);
        buffer.putCARD8asInt(response.ignoreLockRealMods);
        buffer.putPAD8(1);
        buffer.putCARD16(response.internalVMods);
        buffer.putCARD16(response.ignoreLockVMods);
        buffer.putCARD16(response.repeatDelay);
        buffer.putCARD16(response.repeatInterval);
        buffer.putCARD16(response.slowKeysDelay);
        buffer.putCARD16(response.debounceDelay);
        buffer.putCARD16(response.mkDelay);
        buffer.putCARD16(response.mkInterval);
        buffer.putCARD16(response.mkTimeToMax);
        buffer.putCARD16(response.mkMaxSpeed);
        buffer.putINT16asInt(response.mkCurve);
        buffer.putCARD16(response.axOptions);
        buffer.putCARD16(response.axTimeout);
        buffer.putCARD16(response.axtOptsMask);
        buffer.putCARD16(response.axtOptsValues);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.axtControlsMask);
        buffer.putCARD32asInt(response.axtControlsValues);
        buffer.putCARD32asInt(response.enabledControls);
        // The list comes last, so its length decides the padding that getSize adds at the end.
        buffer.putLISTofINT8(response.perKeyRepeat, true);
    }

    /**
     * Reads the compact stream in the order encode writes it; the client index and sequence number
     * come from the cache arguments rather than the stream.
     */
    public static XkbGetControlsReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The device ID is read from the stream first, because this form has no reply header whose
        // detail byte could carry it.
        byte deviceID = buffer.decodeCARD8asByte();
        int mkDefaultButton = buffer.decodeCARD8asInt();
        int numGroups = buffer.decodeCARD8asInt();
        int groupsWrap = buffer.decodeCARD8asInt();
        int internalMods = buffer.decodeCARD8asInt();
        int ignoreLockMods = buffer.decodeCARD8asInt();
        int internalRealMods = buffer.decodeCARD8asInt();
        int ignoreLockRealMods = buffer.decodeCARD8asInt();
        // No pad values appear in the compact stream, so the CARD16 fields follow the CARD8 fields
        // directly.
        int internalVMods = buffer.decodeCARD16();
        int ignoreLockVMods = buffer.decodeCARD16();
        int repeatDelay = buffer.decodeCARD16();
        int repeatInterval = buffer.decodeCARD16();
        int slowKeysDelay = buffer.decodeCARD16();
        int debounceDelay = buffer.decodeCARD16();
        int mkDelay = buffer.decodeCARD16();
        int mkInterval = buffer.decodeCARD16();
        int mkTimeToMax = buffer.decodeCARD16();
        int mkMaxSpeed = buffer.decodeCARD16();
        int mkCurve = buffer.decodeINT16asInt();
        int axOptions = buffer.decodeCARD16();
        int axTimeout = buffer.decodeCARD16();
        int axtOptsMask = buffer.decodeCARD16();
        int axtOptsValues = buffer.decodeCARD16();
        int axtControlsMask = buffer.decodeCARD32asInt();
        int axtControlsValues = buffer.decodeCARD32asInt();
        int enabledControls = buffer.decodeCARD32asInt();
        // decode always requests 32 entries while encode passes the array as it is, so the two
        // sides agree only when perKeyRepeat holds 32 bytes.
        byte[] perKeyRepeat = buffer.decodeLISTofINT8(32);
        RawXkbGetControlsReply reply = new RawXkbGetControlsReply(clientCache.index, requestCache.sequenceNumber, deviceID, mkDefaultButton, numGroups, groupsWrap, internalMods, ignoreLockMods, internalRealMods, ignoreLockRealMods, internalVMods, ignoreLockVMods, repeatDelay, repeatInterval, slowKeysDelay, debounceDelay, mkDelay, mkInterval, mkTimeToMax, mkMaxSpeed, mkCurve, axOptions, axTimeout, axtOptsMask, axtOptsValues, axtControlsMask, axtControlsValues, enabledControls, perKeyRepeat);
        return new XkbGetControlsReplyEnvelope(reply, serverIndex);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Delegates with the wrapped response so the static encoder serves both envelopes and raw
        // replies.
        encode(response, requestCache, clientCache, buffer);
    }

    /**
     * Field order must match decode exactly, since the compact stream carries no tags or offsets
     * to resynchronise on.
     */
    public static void encode(RawXkbGetControlsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // The device ID goes first, mirroring decode, because this form has no header detail byte
        // to carry it.
        buffer.encodeCARD8asByte(response.deviceID);
        buffer.encodeCARD8asInt(response.mkDefaultButton);
        buffer.encodeCARD8asInt(response.numGroups);
        buffer.encodeCARD8asInt(response.groupsWrap);
        buffer.encodeCARD8asInt(response.internalMods);
        buffer.encodeCARD8asInt(response.ignoreLockMods);
        buffer.encodeCARD8asInt(response.internalRealMods);
        buffer.encodeCARD8asInt(response.ignoreLockRealMods);
        buffer.encodeCARD16(response.internalVMods);
        buffer.encodeCARD16(response.ignoreLockVMods);
        buffer.encodeCARD16(response.repeatDelay);
        buffer.encodeCARD16(response.repeatInterval);
        buffer.encodeCARD16(response.slowKeysDelay);
        buffer.encodeCARD16(response.debounceDelay);
        buffer.encodeCARD16(response.mkDelay);
        buffer.encodeCARD16(response.mkInterval);
        buffer.encodeCARD16(response.mkTimeToMax);
        buffer.encodeCARD16(response.mkMaxSpeed);
        buffer.encodeINT16asInt(response.mkCurve);
        buffer.encodeCARD16(response.axOptions);
        buffer.encodeCARD16(response.axTimeout);
        buffer.encodeCARD16(response.axtOptsMask);
        buffer.encodeCARD16(response.axtOptsValues);
        buffer.encodeCARD32asInt(response.axtControlsMask);
        buffer.encodeCARD32asInt(response.axtControlsValues);
        buffer.encodeCARD32asInt(response.enabledControls);
        buffer.encodeLISTofINT8(response.perKeyRepeat);
    }

}
