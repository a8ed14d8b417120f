/*
 * Converts the MIT-SUNDRY GetBugMode reply, whose only value is a mode, between its raw form, the
 * plain 32-byte reply and the compressed stream. The mode is not in the body. readBody takes it
 * from the detail byte that the factory passes in, and the 24-byte body is only padding. In the
 * compressed stream, decode and encode carry the mode as an enumeration of XBoolean. On that path
 * the client index and sequence number come from the request and client caches.
 */
package com.meldavex.rx.xprotocol.envelope.reply.mitsundry;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.mitsundry.RawMITSundryGetBugModeReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class MITSundryGetBugModeReplyEnvelope extends XReplyEnvelope<RawMITSundryGetBugModeReply> {

    /**
     * Maps the opcode pair to this class. Its readBody passes the detail byte on, because that
     * byte holds the mode.
     */
    public static final IReplyFactory<RawMITSundryGetBugModeReply> factory = new IReplyFactory<RawMITSundryGetBugModeReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.MIT_SUNDRY_NONSTANDARD;
        }

        public Enum getMinorOpCode() {
            return MITSundryOpCode.MITSundryGetBugMode;
        }

        public MITSundryGetBugModeReplyEnvelope create(int serverIndex, RawMITSundryGetBugModeReply reply) {
            return new MITSundryGetBugModeReplyEnvelope(reply, serverIndex);
        }

        public MITSundryGetBugModeReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int totalSize, XByteBuffer buffer) {
            return MITSundryGetBugModeReplyEnvelope.readBody(serverIndex, clientIndex, data, sequenceNumber, buffer);
        }

        public MITSundryGetBugModeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return MITSundryGetBugModeReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static MITSundryGetBugModeReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int mode) {
        RawMITSundryGetBugModeReply reply = new RawMITSundryGetBugModeReply(clientIndex, sequenceNumber, mode);
        return new MITSundryGetBugModeReplyEnvelope(reply, serverIndex);
    }

    public static MITSundryGetBugModeReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, XByteBuffer buffer) {
        // The mode travels in the reply header's detail byte
        int mode = data & 0xff;
        // The 24-byte body holds nothing but padding, so all of it is skipped.
        buffer.skipPAD8(24);
        
        RawMITSundryGetBugModeReply reply = new RawMITSundryGetBugModeReply(clientIndex, sequenceNumber, mode);
        return new MITSundryGetBugModeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Fills the body with 24 pad bytes only. The response's mode is not written by this method.
     */
    public static void writeBody(RawMITSundryGetBugModeReply response, XByteBuffer buffer) {
        buffer.putPAD8(24);
    }

    /**
     * Reads the mode as an XBoolean enumeration value, in the same way encode writes it. No
     * padding travels in this stream.
     */
    public static MITSundryGetBugModeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int mode = buffer.decodeENUMasInt(XBoolean.class);
        
        RawMITSundryGetBugModeReply reply = new RawMITSundryGetBugModeReply(clientCache.index, requestCache.sequenceNumber, mode);
        return new MITSundryGetBugModeReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the mode with the same enumeration class that decode uses, so both sides agree on how
     * it is coded.
     */
    public static void encode(RawMITSundryGetBugModeReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(response.mode, XBoolean.class);
    }

    public MITSundryGetBugModeReplyEnvelope(RawMITSundryGetBugModeReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Always 32, because the mode does not take body space and the size never depends on the
     * response.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves the 24 padding bytes that the static writeBody writes.
        XByteBuffer outputBuffer = buffer.need(24);
        writeBody(response, outputBuffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
