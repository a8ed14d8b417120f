/*
 * Converts one XKB PerClientFlags reply between raw wire bytes, a compressed stream and a
 * RawXkbPerClientFlagsReply wrapped in an envelope. The body holds four CARD32 values followed by
 * eight pad bytes, 24 bytes in all. The factory maps the extension's major and minor opcodes to
 * this type. On both the raw and the compressed path, each reading method follows the field order
 * of its writing counterpart.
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
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbPerClientFlagsReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbPerClientFlagsReplyEnvelope extends XReplyEnvelope<RawXkbPerClientFlagsReply> {
    public static final IReplyFactory<RawXkbPerClientFlagsReply> factory = new IReplyFactory<RawXkbPerClientFlagsReply>() {
        @Override public OpCode           getMajorOpCode()                    { return OpCode.X_KEYBOARD; }
        @Override public Enum             getMinorOpCode()                    { return XKeyboardOpCode.XkbPerClientFlags; }
        @Override public XkbPerClientFlagsReplyEnvelope   create(int index, RawXkbPerClientFlagsReply reply) { return new XkbPerClientFlagsReplyEnvelope(reply, index); }
        // The header data byte and the length are dropped, because this reply reads nothing from
        // the data byte and its body size is fixed.
        @Override public XkbPerClientFlagsReplyEnvelope   readBody(int index, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buf) { return XkbPerClientFlagsReplyEnvelope.readBody(index, clientIndex, sequenceNumber, buf); }
        @Override public XkbPerClientFlagsReplyEnvelope   decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buf) { return XkbPerClientFlagsReplyEnvelope.decode(index, requestCache, clientCache, buf); }
    };

    public static XkbPerClientFlagsReplyEnvelope create(int index, int clientIndex, long sequenceNumber, int supported, int value, int autoControls, int autoControlValues) {
        RawXkbPerClientFlagsReply reply = new RawXkbPerClientFlagsReply(clientIndex, sequenceNumber, supported, value, autoControls, autoControlValues);
        return new XkbPerClientFlagsReplyEnvelope(reply, index);
    }
    /**
     * Reads 16 bytes of values and skips 8 of padding, consuming the same 24 bytes that writeBody
     * emits. The values are stored as Java int, so a CARD32 above 0x7FFFFFFF shows up as negative.
     */
    public static XkbPerClientFlagsReplyEnvelope readBody(int index, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int supported;
        int value;
        int autoControls;
        int autoControlValues;

        supported = buffer.getCARD32asInt(); // required : CARD32           supported
        value = buffer.getCARD32asInt();     // required : CARD32           value
        autoControls = buffer.getCARD32asInt(); // required : CARD32           autoControls
        autoControlValues = buffer.getCARD32asInt(); // required : CARD32           autoControlValues
        /* pad */ buffer.skipPAD8(8);

        // The client index and sequence number come from the caller, not from the forwarder's
        // caches as in decode.
        RawXkbPerClientFlagsReply reply = new RawXkbPerClientFlagsReply(clientIndex, sequenceNumber, supported, value, autoControls, autoControlValues);
        return new XkbPerClientFlagsReplyEnvelope(reply, index);
    }
    /**
     * Mirrors readBody field for field, and the trailing 8 pad bytes bring the output to the 24
     * bytes reserved by output.need(24).
     */
    public static void writeBody(RawXkbPerClientFlagsReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.supported);
        buffer.putCARD32asInt(response.value);
        buffer.putCARD32asInt(response.autoControls);
        buffer.putCARD32asInt(response.autoControlValues);
        buffer.putPAD8(8);
    }
    /**
     * Reads the four values in encode's order. No padding is in this stream, and the client index
     * and sequence number are taken from the caches.
     */
    public static XkbPerClientFlagsReplyEnvelope decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int supported;
        int value;
        int autoControls;
        int autoControlValues;
        supported = buffer.decodeCARD32asInt();     // required : CARD32           supported
        value = buffer.decodeCARD32asInt();         // required : CARD32           value
        autoControls = buffer.decodeCARD32asInt();  // required : CARD32           autoControls
        autoControlValues = buffer.decodeCARD32asInt(); // required : CARD32           autoControlValues
        RawXkbPerClientFlagsReply recreate = new RawXkbPerClientFlagsReply(clientCache.index, requestCache.sequenceNumber, supported, value, autoControls, autoControlValues);
        return new XkbPerClientFlagsReplyEnvelope(recreate, index);
    }
    /**
     * Emits the four values without padding or caches, in the order decode expects.
     */
    public static void encode(RawXkbPerClientFlagsReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.supported);
        buffer.encodeCARD32asInt(response.value);
        buffer.encodeCARD32asInt(response.autoControls);
        buffer.encodeCARD32asInt(response.autoControlValues);
    }

    public XkbPerClientFlagsReplyEnvelope(RawXkbPerClientFlagsReply reply, int index) {
        super(reply, index);
    }
    @Override
    public int getSize() {
        // The reply header plus the 24 body bytes.
        return 32;
    }
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 24 bytes that the static writeBody fills.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
