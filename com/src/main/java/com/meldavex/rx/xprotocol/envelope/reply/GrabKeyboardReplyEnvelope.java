/*
 * Carries a GrabKeyboard reply, whose only content is a status byte, between the raw X wire form,
 * a compressed stream and a RawGrabKeyboardReply wrapped by the envelope. On the wire the status
 * comes from the header's detail byte and the 24-byte body is all padding, so readBody and
 * writeBody only skip or emit padding. In the compressed stream, encode writes just the status
 * through the GrabReplyStatus enum. decode rebuilds the client index and sequence number from the
 * caches it is given. The static factory exposes these methods for the GRAB_KEYBOARD opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawGrabKeyboardReply;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GrabKeyboardReplyEnvelope extends XReplyEnvelope<RawGrabKeyboardReply> {
    public static final IReplyFactory<RawGrabKeyboardReply> factory = new IReplyFactory<RawGrabKeyboardReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GRAB_KEYBOARD;
        }

        @Override
        public Enum getMinorOpCode() {
            // No minor opcode is reported for this reply type.
            return null;
        }

        @Override
        public GrabKeyboardReplyEnvelope create(
                int serverIndex,
                RawGrabKeyboardReply reply) {
            return new GrabKeyboardReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GrabKeyboardReplyEnvelope readBody(    
                int serverIndex,
                int clientIndex,
                byte detail,
                long sequenceNumber,
                int length,
                XByteBuffer buffer) {
            // length is dropped because the body size is fixed at 24 bytes.
            return GrabKeyboardReplyEnvelope.readBody(
                    serverIndex,
                    clientIndex,
                    detail,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public GrabKeyboardReplyEnvelope decode(
                int serverIndex,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return GrabKeyboardReplyEnvelope.decode(
                    serverIndex,
                    requestCache,
                    clientCache,
                    buffer);
        }

    };

    public static GrabKeyboardReplyEnvelope create(
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            byte status){
        RawGrabKeyboardReply reply = new RawGrabKeyboardReply(
                clientIndex,
                sequenceNumber,
                status);
        GrabKeyboardReplyEnvelope envelope = new GrabKeyboardReplyEnvelope(reply, serverIndex);
        return envelope;
    }


    public static GrabKeyboardReplyEnvelope readBody(
            int serverIndex,
            int clientIndex,
            byte detail,
            long sequenceNumber,
            XByteBuffer buffer){
        // The status is taken from the header's detail byte, since the body carries nothing.
        byte status = detail;
        // Skips the whole 24-byte padded body so the buffer lands at the start of the next
        // message.
        buffer.skipPAD8(24);
        RawGrabKeyboardReply reply = new RawGrabKeyboardReply(
                clientIndex,
                sequenceNumber,
                status);
        GrabKeyboardReplyEnvelope envelope = new GrabKeyboardReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void writeBody(RawGrabKeyboardReply response, XByteBuffer buffer) {
        // Nothing from response is written into the body, and the status is not written here.
        buffer.putPAD8(24);
    }

    public static GrabKeyboardReplyEnvelope decode(
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // Only the status travels in the compressed stream; the client index and sequence number
        // come from the caches passed in.
        byte status = buffer.decodeENUMasByte(GrabReplyStatus.class);

        RawGrabKeyboardReply reply = new RawGrabKeyboardReply(
                clientCache.index,
                requestCache.sequenceNumber,
                status);
        GrabKeyboardReplyEnvelope envelope = new GrabKeyboardReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void encode(RawGrabKeyboardReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // This single write must stay paired with the single GrabReplyStatus read in decode.
        buffer.encodeENUMasByte(response.status, GrabReplyStatus.class);
    }

    public GrabKeyboardReplyEnvelope(RawGrabKeyboardReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes: an 8-byte header plus the 24-byte padded body reserved in writeBody.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        XByteBuffer buffer = out.need(24);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
