/*
 * Converts the DAMAGE QueryVersion reply between three forms. The raw form holds a major and a
 * minor version. The plain wire body is 24 bytes, read by readBody and written by writeBody. The
 * compressed stream is handled by decode and encode. The static factory ties the class to its
 * major and minor opcode pair, so incoming replies of that kind are routed here. Every path ends
 * by wrapping a RawDamageQueryVersionReply in this envelope together with the server index.
 */
package com.meldavex.rx.xprotocol.envelope.reply.damage;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.damage.RawDamageQueryVersionReply;
import com.meldavex.rx.xserver.extensions.damage.request.DamageOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class DamageQueryVersionReplyEnvelope extends XReplyEnvelope<RawDamageQueryVersionReply> {

    /**
     * Each method forwards to the static member of the same name. The create method only wraps a
     * reply that has already been built.
     */
    public static final IReplyFactory<RawDamageQueryVersionReply> factory = new IReplyFactory<RawDamageQueryVersionReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.DAMAGE;
        }

        public Enum getMinorOpCode() {
            return DamageOpCode.DamageQueryVersion;
        }

        public DamageQueryVersionReplyEnvelope create(int serverIndex, RawDamageQueryVersionReply reply) {
            return new DamageQueryVersionReplyEnvelope(reply, serverIndex);
        }

        public DamageQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int totalSize, XByteBuffer buffer) {
            return DamageQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        public DamageQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return DamageQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    public static DamageQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int major, int minor) {
        RawDamageQueryVersionReply reply = new RawDamageQueryVersionReply(clientIndex, sequenceNumber, major, minor);
        return new DamageQueryVersionReplyEnvelope(reply, serverIndex);
    }

    /**
     * Reads the body in wire order: two 32-bit cards, major then minor, then 16 padding bytes.
     * Skipping the padding leaves the buffer past the whole body, since 4 + 4 + 16 = 24.
     */
    public static DamageQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        int major = buffer.getCARD32asInt();
        int minor = buffer.getCARD32asInt();
        buffer.skipPAD8(16);
        
        RawDamageQueryVersionReply reply = new RawDamageQueryVersionReply(clientIndex, sequenceNumber, major, minor);
        return new DamageQueryVersionReplyEnvelope(reply, serverIndex);
    }

    /**
     * Mirror of readBody. The field order and the 16 pad bytes must stay in step with it, or the
     * reader takes the wrong bytes as versions.
     */
    public static void writeBody(RawDamageQueryVersionReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.major);
        buffer.putCARD32asInt(response.minor);
        buffer.putPAD8(16);
    }

    /**
     * The compressed stream carries only the two versions, with no padding. The client index and
     * sequence number are taken from the caches instead of the stream.
     */
    public static DamageQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int major = buffer.decodeCARD32asInt();
        int minor = buffer.decodeCARD32asInt();
        
        RawDamageQueryVersionReply reply = new RawDamageQueryVersionReply(clientCache.index, requestCache.sequenceNumber, major, minor);
        return new DamageQueryVersionReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes major before minor, which is the order decode reads them back in.
     */
    public static void encode(RawDamageQueryVersionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(response.major);
        buffer.encodeCARD32asInt(response.minor);
    }

    public DamageQueryVersionReplyEnvelope(RawDamageQueryVersionReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    /**
     * Fixed reply length: the 24 body bytes written by writeBody plus 8 bytes that this class does
     * not write.
     */
    public int getSize() {
        return 32;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves exactly the 24 bytes that the static writeBody fills.
        XByteBuffer outputBuffer = buffer.need(24);
        writeBody(response, outputBuffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
