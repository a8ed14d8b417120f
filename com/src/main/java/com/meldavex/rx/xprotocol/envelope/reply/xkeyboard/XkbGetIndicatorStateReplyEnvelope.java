/*
 * Converts the reply to an XKB GetIndicatorState request between the raw X wire body, a compressed
 * stream and the in-memory RawXkbGetIndicatorStateReply held by this envelope. The reply always
 * has a fixed 32-byte size, so readBody and writeBody move one CARD32 of indicator state plus 20
 * padding bytes. decode and encode move only the device ID and that state. Each reading method
 * mirrors its writing partner and must keep the same field order.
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
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetIndicatorStateReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetIndicatorStateReplyEnvelope extends XReplyEnvelope<RawXkbGetIndicatorStateReply> {

    /**
     * Reports the keyboard extension opcodes for this reply and forwards creation and parsing to
     * the static methods. The length argument is dropped on the way to readBody, since this body
     * has a fixed size.
     */
    public static final IReplyFactory<RawXkbGetIndicatorStateReply> factory = new IReplyFactory<RawXkbGetIndicatorStateReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.X_KEYBOARD;
        }

        public Enum getMinorOpCode() {
            return XKeyboardOpCode.XkbGetIndicatorState;
        }

        public XkbGetIndicatorStateReplyEnvelope create(int serverIndex, RawXkbGetIndicatorStateReply reply) {
            return new XkbGetIndicatorStateReplyEnvelope(reply, serverIndex);
        }

        public XkbGetIndicatorStateReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
            return XkbGetIndicatorStateReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
        }

        public XkbGetIndicatorStateReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XkbGetIndicatorStateReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }

    };

    /**
     * Builds an envelope from values already in memory, without reading any buffer.
     */
    public static XkbGetIndicatorStateReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, int indicatorState) {
        RawXkbGetIndicatorStateReply reply = new RawXkbGetIndicatorStateReply(clientIndex, sequenceNumber, deviceID, indicatorState);

        return new XkbGetIndicatorStateReplyEnvelope(reply, serverIndex);
    }

    /**
     * The device ID travels in the detail byte, so only the 4-byte state and 20 pad bytes are
     * read: the 24 bytes that follow the first 8 of the reply.
     */
    public static XkbGetIndicatorStateReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, XByteBuffer buffer) {
        byte deviceID = detail;
        int indicatorState = buffer.getCARD32asInt();
        buffer.skipPAD8(20);

        RawXkbGetIndicatorStateReply reply = new RawXkbGetIndicatorStateReply(clientIndex, sequenceNumber, deviceID, indicatorState);

        return new XkbGetIndicatorStateReplyEnvelope(reply, serverIndex);
    }

    /**
     * Puts exactly the 24 bytes readBody consumes; the device ID is not written here.
     */
    public static void writeBody(RawXkbGetIndicatorStateReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.indicatorState);
        buffer.putPAD8(20);
    }

    /**
     * Must read in the order encode writes, device ID then state. The client index and sequence
     * number are not in the stream and come from clientCache and requestCache.
     */
    public static XkbGetIndicatorStateReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte deviceID = buffer.decodeCARD8asByte();
        int indicatorState = buffer.decodeCARD32asInt();

        RawXkbGetIndicatorStateReply reply = new RawXkbGetIndicatorStateReply(clientCache.index, requestCache.sequenceNumber, deviceID, indicatorState);

        return new XkbGetIndicatorStateReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawXkbGetIndicatorStateReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(response.deviceID);
        buffer.encodeCARD32asInt(response.indicatorState);
    }

    public XkbGetIndicatorStateReplyEnvelope(RawXkbGetIndicatorStateReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        // A fixed total, since the body never carries variable-length data.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 24 is the 32-byte total minus the 8 leading bytes that the static writeBody does not
        // write.
        XByteBuffer buffer = output.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
