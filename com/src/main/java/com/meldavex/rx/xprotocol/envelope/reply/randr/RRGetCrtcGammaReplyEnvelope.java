/*
 * Converts the RandR GetCrtcGamma reply between its raw form, the plain reply and the compressed
 * stream. The reply holds three lists of 16-bit values, named reds, greens and blues, which share
 * one length. The plain body starts with the length and 22 pad bytes, then gives the red, green
 * and blue lists in that order. The compressed form sends the length and the three lists with no
 * padding. getSize and writeBody take an instance's length from its array lengths, not from its
 * size field.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcGammaReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetCrtcGammaReplyEnvelope extends XReplyEnvelope<RawRRGetCrtcGammaReply> {

    public static final IReplyFactory<RawRRGetCrtcGammaReply> factory = new IReplyFactory<RawRRGetCrtcGammaReply>() {
        public OpCode getMajorOpCode() {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode() {
            return RandROpCode.RRGetCrtcGamma;
        }

        public RRGetCrtcGammaReplyEnvelope create(int serverIndex, RawRRGetCrtcGammaReply reply) {
            return new RRGetCrtcGammaReplyEnvelope(reply, serverIndex);
        }

        public RRGetCrtcGammaReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int totalSize, XByteBuffer buffer) {
            return RRGetCrtcGammaReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, totalSize, buffer);
        }

        public RRGetCrtcGammaReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RRGetCrtcGammaReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * Counts 32 fixed bytes, two bytes per value in each list, and padding after the blues. For
     * example, three entries per list give 32 + 6 + 6 + 6 = 50 bytes before XByteBuffer.pad(6) is
     * added. Only the blues length feeds the padding, so the total is right only when the three
     * arrays have the same length.
     */
    public static int getSize(RawRRGetCrtcGammaReply reply) {
        int size = 32;
        size += 2 * reply.reds.length;
        size += 2 * reply.greens.length;
        size += 2 * reply.blues.length;
        size += XByteBuffer.pad(2 * reply.blues.length);
        return size;
    }

    public static RRGetCrtcGammaReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int size, int[] reds, int[] greens, int[] blues) {
        RawRRGetCrtcGammaReply reply = new RawRRGetCrtcGammaReply(clientIndex, sequenceNumber, size, reds, greens, blues);
        return new RRGetCrtcGammaReplyEnvelope(reply, serverIndex);
    }

    public static RRGetCrtcGammaReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int totalSize, XByteBuffer buffer) {
        // The wire length is a 16-bit card, so each list holds 0 to 65535 entries. With 0, all
        // three arrays are empty.
        int size = buffer.getCARD16();
        // The two pad skips together cover the 22 bytes that remain in the fixed 24-byte part.
        buffer.skipPAD8(2);
        buffer.skipPAD8(20);
        
        int[] reds = new int[size];
        buffer.getLISTofCARD16(reds);
        int[] greens = new int[size];
        buffer.getLISTofCARD16(greens);
        int[] blues = new int[size];
        // Only the last list is read with true. Likewise, writeBody passes true only for blues,
        // and getSize adds padding only after blues.
        buffer.getLISTofCARD16(blues, true);
        
        RawRRGetCrtcGammaReply reply = new RawRRGetCrtcGammaReply(clientIndex, sequenceNumber, size, reds, greens, blues);
        return new RRGetCrtcGammaReplyEnvelope(reply, serverIndex);
    }

    public static void writeBody(RawRRGetCrtcGammaReply response, XByteBuffer buffer) {
        buffer.putCARD16(response.size);
        buffer.putPAD8(2);
        buffer.putPAD8(20);
        
        // Lists go out in red, green, blue order, the same order in which readBody fills its
        // arrays.
        buffer.putLISTofCARD16(response.reds);
        buffer.putLISTofCARD16(response.greens);
        buffer.putLISTofCARD16(response.blues, true);
    }

    /**
     * Reads the length once and uses it for all three lists, so every decoded list has the same
     * length.
     */
    public static RRGetCrtcGammaReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int size = buffer.decodeCARD16();
        int[] reds = buffer.decodeLISTofCARD16(size);
        int[] greens = buffer.decodeLISTofCARD16(size);
        int[] blues = buffer.decodeLISTofCARD16(size);
        
        RawRRGetCrtcGammaReply reply = new RawRRGetCrtcGammaReply(clientCache.index, requestCache.sequenceNumber, size, reds, greens, blues);
        return new RRGetCrtcGammaReplyEnvelope(reply, serverIndex);
    }

    /**
     * The length comes from the size field, but the lists are written from the arrays. Since
     * decode reads size entries per list, each array must hold exactly size entries for the stream
     * to be read back in step.
     */
    public static void encode(RawRRGetCrtcGammaReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD16(response.size);
        buffer.encodeLISTofCARD16(response.reds);
        buffer.encodeLISTofCARD16(response.greens);
        buffer.encodeLISTofCARD16(response.blues);
    }

    public RRGetCrtcGammaReplyEnvelope(RawRRGetCrtcGammaReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    public int getSize() {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // getSize counts the full reply, and subtracting 8 leaves the body that the static
        // writeBody fills. For three entries per list, that is 42 bytes plus the padding.
        XByteBuffer outputBuffer = buffer.need(getSize() - 8);
        writeBody(response, outputBuffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
