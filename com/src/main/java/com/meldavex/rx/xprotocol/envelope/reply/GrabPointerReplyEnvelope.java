/*
 * Carries a GrabPointer reply, a single status byte, between the raw X wire form, a compressed
 * stream and a RawGrabPointerReply wrapped by the envelope. The wire body is 24 bytes of padding
 * and the status comes from the header's detail byte, so readBody takes detail as the status and
 * writeBody emits only padding. encode and decode send only the status through the GrabReplyStatus
 * enum, and decode fills the client index and sequence number from the caches. The factory routes
 * generic GRAB_POINTER reply handling to these static methods.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawGrabPointerReply;
import com.meldavex.rx.xserver.dix.grab.GrabReplyStatus;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GrabPointerReplyEnvelope extends XReplyEnvelope<RawGrabPointerReply> {
    public static final IReplyFactory<RawGrabPointerReply> factory = new IReplyFactory<RawGrabPointerReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GRAB_POINTER;
        }

        @Override
        public Enum getMinorOpCode() {
            // No minor opcode is reported for this reply type.
            return null;
        }

        @Override
        public GrabPointerReplyEnvelope create(
                int serverIndex,
                RawGrabPointerReply reply) {
            return new GrabPointerReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GrabPointerReplyEnvelope readBody(
                int serverIndex,
                int clientIndex,
                byte detail,
                long sequenceNumber,
                int length,
                XByteBuffer buffer) {
            // The length argument is not forwarded, because the body is a fixed 24 bytes.
            return GrabPointerReplyEnvelope.readBody(
                    serverIndex,
                    clientIndex,
                    detail,
                    sequenceNumber,
                    buffer);
        }

        @Override
        public GrabPointerReplyEnvelope decode(
                int serverIndex,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return GrabPointerReplyEnvelope.decode(
                    serverIndex,
                    requestCache,
                    clientCache,
                    buffer);
        }

    };

    public static GrabPointerReplyEnvelope create(
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            byte status){

        RawGrabPointerReply reply = 
                new RawGrabPointerReply(
                        clientIndex,
                        sequenceNumber,
                        status);

        GrabPointerReplyEnvelope envelope = new GrabPointerReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static GrabPointerReplyEnvelope readBody(
            int serverIndex,
            int clientIndex,
            byte detail,
            long sequenceNumber,
            XByteBuffer buffer){
        // The header's detail byte is the grab status; the body holds no data.
        byte status = detail;
        // Consumes all 24 padding bytes so that the next read starts at the following message.
        buffer.skipPAD8(24);

        RawGrabPointerReply reply = 
                new RawGrabPointerReply(
                        clientIndex,
                        sequenceNumber,
                        status);

        GrabPointerReplyEnvelope envelope = new GrabPointerReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void writeBody(RawGrabPointerReply response, XByteBuffer buffer) {
        // The response is ignored here because the body consists only of padding.
        buffer.putPAD8(24);
    }

    public static GrabPointerReplyEnvelope decode(
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        // The status is the sole field in the compressed stream, so this read must match the
        // single encode call below.
        byte status = buffer.decodeENUMasByte(GrabReplyStatus.class);

        // The client index and sequence number come from the caches rather than from the stream.
        RawGrabPointerReply reply =
                new RawGrabPointerReply(
                        clientCache.index,
                        requestCache.sequenceNumber,
                        status);

        GrabPointerReplyEnvelope envelope = new GrabPointerReplyEnvelope(reply, serverIndex);
        return envelope;
    }

    public static void encode(RawGrabPointerReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // This single write keeps decode's single read aligned.
        buffer.encodeENUMasByte(response.status, GrabReplyStatus.class);
    }

    public GrabPointerReplyEnvelope(RawGrabPointerReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        // 32 bytes in total: the 24 body bytes reserved in writeBody plus 8 header bytes.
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
