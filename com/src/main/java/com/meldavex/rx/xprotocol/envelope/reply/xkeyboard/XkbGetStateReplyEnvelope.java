/*
 * Converts one XKB GetState reply between raw wire bytes, a compressed stream and a
 * RawXkbGetStateReply held in an envelope. The static factory ties the X_KEYBOARD major opcode and
 * XkbGetState minor opcode to this type, so a dispatcher can read or decode replies into it.
 * readBody and writeBody handle only the 24 body bytes and take the device ID from the header's
 * data byte. decode and encode carry the device ID as a coded value and skip the padding. Each
 * reading method must consume the fields in the same order and widths that its writing counterpart
 * produces.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetStateReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XkbGroup;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetStateReplyEnvelope extends XReplyEnvelope<RawXkbGetStateReply> {
    /**
     * Each factory method delegates to the static member with the same job. readBody drops the
     * length argument because this reply's body has a fixed size.
     */
    public static final IReplyFactory<RawXkbGetStateReply> factory = new IReplyFactory<RawXkbGetStateReply>() {
        @Override public OpCode           getMajorOpCode()                    { return OpCode.X_KEYBOARD; }
        @Override public Enum             getMinorOpCode()                    { return XKeyboardOpCode.XkbGetState; }
        @Override public XkbGetStateReplyEnvelope   create(int index, RawXkbGetStateReply reply) { return new XkbGetStateReplyEnvelope(reply, index); }
        @Override public XkbGetStateReplyEnvelope   readBody(int index, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buf) { return XkbGetStateReplyEnvelope.readBody(index, clientIndex, data, sequenceNumber, buf); }
        @Override public XkbGetStateReplyEnvelope   decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buf) { return XkbGetStateReplyEnvelope.decode(index, requestCache, clientCache, buf); }
    };

    /**
     * Wraps field values into a new raw reply and envelope without touching any buffer.
     * clientIndex and sequenceNumber go into the raw reply, and index goes into the envelope.
     */
    public static XkbGetStateReplyEnvelope create(int index, int clientIndex, long sequenceNumber, byte deviceID, RawKEY_MASK mods, RawKEY_MASK baseMods, RawKEY_MASK latchedMods, RawKEY_MASK lockedMods, int group, int lockedGroup, short baseGroup, short latchedGroup, RawKEY_MASK compatState, RawKEY_MASK grabMods, RawKEY_MASK compatGrabMods, RawKEY_MASK lookupMods, RawKEY_MASK compatLookupMods, RawSETofKEY_MASK ptrBtnState) {
        RawXkbGetStateReply reply = new RawXkbGetStateReply(clientIndex, sequenceNumber, deviceID, mods, baseMods, latchedMods, lockedMods, group, lockedGroup, baseGroup, latchedGroup, compatState, grabMods, compatGrabMods, lookupMods, compatLookupMods, ptrBtnState);
        return new XkbGetStateReplyEnvelope(reply, index);
    }
    /**
     * The reads below consume exactly 24 bytes: 4 mask bytes, 2 group bytes, two INT16s, 5 mask
     * bytes, 1 pad byte, one CARD16 and 6 pad bytes. This matches output.need(24) in writeBody.
     */
    public static XkbGetStateReplyEnvelope readBody(int index, int clientIndex, byte data, long sequenceNumber, XByteBuffer buffer) {
        byte deviceID;
        RawKEY_MASK mods;
        RawKEY_MASK baseMods;
        RawKEY_MASK latchedMods;
        RawKEY_MASK lockedMods;
        int group;
        int lockedGroup;
        short baseGroup;
        short latchedGroup;
        RawKEY_MASK compatState;
        RawKEY_MASK grabMods;
        RawKEY_MASK compatGrabMods;
        RawKEY_MASK lookupMods;
        RawKEY_MASK compatLookupMods;
        RawSETofKEY_MASK ptrBtnState;

        // The device ID is not part of the body; it comes from the header's data byte, so
        // writeBody has no slot for it.
        deviceID = data;                            // required : CARD8           deviceID
        mods = new RawKEY_MASK(buffer.getCARD8asByte());
        baseMods = new RawKEY_MASK(buffer.getCARD8asByte());
        latchedMods = new RawKEY_MASK(buffer.getCARD8asByte());
        lockedMods = new RawKEY_MASK(buffer.getCARD8asByte());
        // group and lockedGroup are held as int but take one byte each on the wire.
        group = buffer.getCARD8asInt(); // required : CARD8           group
        lockedGroup = buffer.getCARD8asInt(); // required : CARD8           lockedGroup
        // These two fields are signed 16-bit values, so negative group values survive the round
        // trip in a short.
        baseGroup = buffer.getINT16();              // required : INT16            baseGroup
        latchedGroup = buffer.getINT16();           // required : INT16            latchedGroup
        compatState = new RawKEY_MASK(buffer.getCARD8asByte());
        grabMods = new RawKEY_MASK(buffer.getCARD8asByte());
        compatGrabMods = new RawKEY_MASK(buffer.getCARD8asByte());
        lookupMods = new RawKEY_MASK(buffer.getCARD8asByte());
        compatLookupMods = new RawKEY_MASK(buffer.getCARD8asByte());
        /* pad1 */ buffer.skipPAD8(1);
        // After 15 field bytes and one pad byte, this CARD16 sits at body offset 16. Six pad bytes
        // after it fill the body to 24.
        ptrBtnState = new RawSETofKEY_MASK(buffer.getCARD16()); // required : CARD16           ptrBtnState
        /* pad */ buffer.skipPAD8(6);

        // Unlike decode, this takes the client index and sequence number from the caller rather
        // than from the forwarder's caches.
        RawXkbGetStateReply reply = new RawXkbGetStateReply(clientIndex, sequenceNumber, deviceID, mods, baseMods, latchedMods, lockedMods, group, lockedGroup, baseGroup, latchedGroup, compatState, grabMods, compatGrabMods, lookupMods, compatLookupMods, ptrBtnState);
        return new XkbGetStateReplyEnvelope(reply, index);
    }
    /**
     * Writes the body in the same order and widths that readBody reads it, including both pads.
     * deviceID is omitted because readBody takes it from the header.
     */
    public static void writeBody(RawXkbGetStateReply response, XByteBuffer buffer) {
        buffer.putCARD8asByte(response.mods.value);
        buffer.putCARD8asByte(response.baseMods.value);
        buffer.putCARD8asByte(response.latchedMods.value);
        buffer.putCARD8asByte(response.lockedMods.value);
        buffer.putCARD8asInt(response.group);
        buffer.putCARD8asInt(response.lockedGroup);
        buffer.putINT16(response.baseGroup);
        buffer.putINT16(response.latchedGroup);
        buffer.putCARD8asByte(response.compatState.value);
        buffer.putCARD8asByte(response.grabMods.value);
        buffer.putCARD8asByte(response.compatGrabMods.value);
        buffer.putCARD8asByte(response.lookupMods.value);
        buffer.putCARD8asByte(response.compatLookupMods.value);
        buffer.putPAD8(1);
        buffer.putCARD16(response.ptrBtnState.value);
        buffer.putPAD8(6);
    }

    /**
     * Must consume values in exactly the order encode produced them, or every later field is
     * misread. Pads are absent from this stream, and the client index and sequence number come
     * from clientCache and requestCache.
     */
    public static XkbGetStateReplyEnvelope decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte deviceID;
        RawKEY_MASK mods;
        RawKEY_MASK baseMods;
        RawKEY_MASK latchedMods;
        RawKEY_MASK lockedMods;
        int group;
        int lockedGroup;
        short baseGroup;
        short latchedGroup;
        RawKEY_MASK compatState;
        RawKEY_MASK grabMods;
        RawKEY_MASK compatGrabMods;
        RawKEY_MASK lookupMods;
        RawKEY_MASK compatLookupMods;
        RawSETofKEY_MASK ptrBtnState;
        // Here deviceID is read as the first stream value, mirroring encode, instead of from a
        // header byte.
        deviceID = buffer.decodeCARD8asByte();      // required : CARD8           deviceID
        mods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        baseMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        latchedMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        lockedMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        // Uses the XkbGroup enum coding, and encode must pass the same class for the two sides to
        // agree.
        group = buffer.decodeENUMasInt(XkbGroup.class); // required : CARD8           group
        lockedGroup = buffer.decodeENUMasInt(XkbGroup.class); // required : CARD8           lockedGroup
        baseGroup = buffer.decodeINT16();           // required : INT16            baseGroup
        latchedGroup = buffer.decodeINT16();        // required : INT16            latchedGroup
        compatState = new RawKEY_MASK(buffer.decodeCARD8asByte());
        grabMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        compatGrabMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        lookupMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        compatLookupMods = new RawKEY_MASK(buffer.decodeCARD8asByte());
        // Coded against the short cache fetched from the client's response cache under this key
        // with arguments 8 and 16. encode uses the same key and arguments, so changing one side
        // alone puts the two ends out of step.
        ptrBtnState = new RawSETofKEY_MASK(buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXkbGetStateReply.ptrBtnState.value", 8), 16)); // required : CARD16           ptrBtnState
        RawXkbGetStateReply recreate = new RawXkbGetStateReply(clientCache.index, requestCache.sequenceNumber, deviceID, mods, baseMods, latchedMods, lockedMods, group, lockedGroup, baseGroup, latchedGroup, compatState, grabMods, compatGrabMods, lookupMods, compatLookupMods, ptrBtnState);
        return new XkbGetStateReplyEnvelope(recreate, index);
    }
    /**
     * Emits values in the order decode reads them. deviceID is written first as an ordinary value
     * because no header data byte is involved here.
     */
    public static void encode(RawXkbGetStateReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(response.deviceID);
        buffer.encodeCARD8asByte(response.mods.value);
        buffer.encodeCARD8asByte(response.baseMods.value);
        buffer.encodeCARD8asByte(response.latchedMods.value);
        buffer.encodeCARD8asByte(response.lockedMods.value);
        buffer.encodeENUMasInt(response.group, XkbGroup.class);
        buffer.encodeENUMasInt(response.lockedGroup, XkbGroup.class);
        buffer.encodeINT16(response.baseGroup);
        buffer.encodeINT16(response.latchedGroup);
        buffer.encodeCARD8asByte(response.compatState.value);
        buffer.encodeCARD8asByte(response.grabMods.value);
        buffer.encodeCARD8asByte(response.compatGrabMods.value);
        buffer.encodeCARD8asByte(response.lookupMods.value);
        buffer.encodeCARD8asByte(response.compatLookupMods.value);
        buffer.encodeCARD16(response.ptrBtnState.value, clientCache.responseCache.getShortCache("RawXkbGetStateReply.ptrBtnState.value", 8), 16);
    }

    public XkbGetStateReplyEnvelope(RawXkbGetStateReply reply, int index) {
        super(reply, index);
    }
    @Override
    public int getSize() {
        // The reply header plus the 24 body bytes.
        return 32;
    }
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 24 body bytes that the static writeBody fills.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
