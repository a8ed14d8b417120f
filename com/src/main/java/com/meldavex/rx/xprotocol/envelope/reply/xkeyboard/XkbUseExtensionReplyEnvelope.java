/*
 * Converts one XKB UseExtension reply between raw wire bytes, a compressed stream and a
 * RawXkbUseExtensionReply in an envelope. On the raw path the supported flag travels in the
 * header's data byte, while on the compressed path it is the first coded value. serverMajor and
 * serverMinor make up the body together with 20 pad bytes, 24 bytes in all. The factory maps the
 * extension's major and minor opcodes to this type.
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
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbUseExtensionReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbUseExtensionReplyEnvelope extends XReplyEnvelope<RawXkbUseExtensionReply> {
    public static final IReplyFactory<RawXkbUseExtensionReply> factory = new IReplyFactory<RawXkbUseExtensionReply>() {
        @Override public OpCode           getMajorOpCode()                    { return OpCode.X_KEYBOARD; }
        @Override public Enum             getMinorOpCode()                    { return XKeyboardOpCode.XkbUseExtension; }
        @Override public XkbUseExtensionReplyEnvelope   create(int index, RawXkbUseExtensionReply reply) { return new XkbUseExtensionReplyEnvelope(reply, index); }
        // The length is dropped because the body size is fixed, while the header data byte is
        // passed on since it holds the supported flag.
        @Override public XkbUseExtensionReplyEnvelope   readBody(int index, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buf) { return XkbUseExtensionReplyEnvelope.readBody(index, clientIndex, data, sequenceNumber, buf); }
        @Override public XkbUseExtensionReplyEnvelope   decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buf) { return XkbUseExtensionReplyEnvelope.decode(index, requestCache, clientCache, buf); }
    };

    /**
     * Builds the raw reply and envelope from values without touching any buffer.
     */
    public static XkbUseExtensionReplyEnvelope create(int index, int clientIndex, long sequenceNumber, int supported, int serverMajor, int serverMinor) {
        RawXkbUseExtensionReply reply = new RawXkbUseExtensionReply(clientIndex, sequenceNumber, supported, serverMajor, serverMinor);
        return new XkbUseExtensionReplyEnvelope(reply, index);
    }
    public static XkbUseExtensionReplyEnvelope readBody(int index, int clientIndex, byte data, long sequenceNumber, XByteBuffer buffer) {
        int supported;
        int serverMajor;
        int serverMinor;

        // Masking with 0xFF turns the signed header byte into a value from 0 to 255, so a byte of
        // 0x80 gives 128 rather than -128.
        supported = data & 0xFF;                    // required : BOOL             supported
        // The two CARD16 values take 4 bytes, and 20 pad bytes complete the 24-byte body.
        serverMajor = buffer.getCARD16();                   // required : CARD16           serverMajor
        serverMinor = buffer.getCARD16();                   // required : CARD16           serverMinor
        /* pad */ buffer.skipPAD8(20);

        RawXkbUseExtensionReply reply = new RawXkbUseExtensionReply(clientIndex, sequenceNumber, supported, serverMajor, serverMinor);
        return new XkbUseExtensionReplyEnvelope(reply, index);
    }
    /**
     * supported is not written here because readBody takes it from the header's data byte; only
     * the two version numbers and the padding go into the body.
     */
    public static void writeBody(RawXkbUseExtensionReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.serverMajor);
        buffer.putCARD16(response.serverMinor);
        buffer.putPAD8(20);
    }
    public static XkbUseExtensionReplyEnvelope decode(int index, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int supported;
        int serverMajor;
        int serverMinor;
        // In the compressed stream supported is an ordinary value read first, matching encode's
        // first call.
        supported = buffer.decodeCARD8asInt();      // required : BOOL             supported
        serverMajor = buffer.decodeCARD16();        // required : CARD16           serverMajor
        serverMinor = buffer.decodeCARD16();        // required : CARD16           serverMinor
        // The client index and sequence number come from the caches rather than the stream.
        RawXkbUseExtensionReply recreate = new RawXkbUseExtensionReply(clientCache.index, requestCache.sequenceNumber, supported, serverMajor, serverMinor);
        return new XkbUseExtensionReplyEnvelope(recreate, index);
    }
    /**
     * Writes the values in decode's order with no padding.
     */
    public static void encode(RawXkbUseExtensionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.supported);
        buffer.encodeCARD16(response.serverMajor);
        buffer.encodeCARD16(response.serverMinor);
    }

    public XkbUseExtensionReplyEnvelope(RawXkbUseExtensionReply reply, int index) {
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
