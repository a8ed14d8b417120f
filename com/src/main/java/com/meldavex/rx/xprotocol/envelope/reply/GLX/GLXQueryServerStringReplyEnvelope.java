/*
 * Converts a GLX QueryServerString reply between three forms: raw X11 wire bytes
 * (readBody/writeBody), the compressed stream (decode/encode), and a RawGLXQueryServerStringReply
 * held by the envelope. The static factory lets generic reply handling build this envelope once
 * the GLX major and QueryServerString minor opcodes are known. On the wire the reply is a 32-byte
 * fixed part, the server string, then padding. In the compressed form only the string length and
 * bytes are sent; the client index and sequence number come from the caches on the decoding side.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryServerStringReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryServerStringReplyEnvelope extends XReplyEnvelope<RawGLXQueryServerStringReply> {

    /**
     * Binds this envelope to the GLX major opcode and the QueryServerString minor opcode. Its
     * readBody drops originalData but passes replyLength on, because the static readBody needs it
     * to bound the string length.
     */
    public final static IReplyFactory<RawGLXQueryServerStringReply> factory = new IReplyFactory<RawGLXQueryServerStringReply>() {

        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryServerString;
        }

        public GLXQueryServerStringReplyEnvelope create(int serverIndex, RawGLXQueryServerStringReply response) {
            return new GLXQueryServerStringReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLXQueryServerStringReplyEnvelope readBody(int serverIndex, int clientIndex, byte originalData, long sequenceNumber, int replyLength, XByteBuffer buffer) {
            return GLXQueryServerStringReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, replyLength, buffer);
        }

        public GLXQueryServerStringReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXQueryServerStringReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * The size is the 32-byte fixed reply (8 header bytes plus the 24 body bytes that readBody
     * consumes), then the string, then XByteBuffer.pad of the string length. For example, a
     * 10-byte string gives 32 + 10 + pad(10).
     */
    public static int getSize(RawGLXQueryServerStringReply response) {
        int result = 32;
        int string_length = response.queryServerData.length;

        result += string_length;
        result += XByteBuffer.pad(string_length);
        return result;
    }

    public static GLXQueryServerStringReplyEnvelope create(int serverIndex, int targetIndex, long sequenceNumber, int n, byte[] queryServerData) {
        RawGLXQueryServerStringReply response = new RawGLXQueryServerStringReply(targetIndex, sequenceNumber, n, queryServerData);
        return new GLXQueryServerStringReplyEnvelope(response, serverIndex);
    }

    public static GLXQueryServerStringReplyEnvelope readBody(int serverIndex, int targetIndex, long sequenceNumber, int replyLength, XByteBuffer buffer) {
        // The buffer is positioned just after the 8-byte reply header, and the first 4 body bytes
        // carry nothing this reply uses.
        buffer.skipPAD8(4);

        int n = buffer.getINT32();
        // n must be non-negative and fit within the extra reply data, which is replyLength 4-byte
        // units; replyLength 3 allows at most 12 bytes. The 4L forces long arithmetic so a large
        // replyLength cannot wrap around. The check runs before new byte[n], so a bad length never
        // sizes the array.
        if (n < 0 || n > 4L * replyLength) {
            throw new IllegalArgumentException("Invalid GLX server string length: " + n);
        }

        // These 16 unused bytes complete the 24-byte fixed body (4 + 4 + 16) before the string
        // starts.
        buffer.skipPAD8(16);

        byte[] queryServerData = new byte[n];
        buffer.getLISTofINT8(queryServerData, true);

        RawGLXQueryServerStringReply response = new RawGLXQueryServerStringReply(targetIndex, sequenceNumber, n, queryServerData);
        return new GLXQueryServerStringReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes the same 4 + 4 + 16 layout that readBody reads, then the string, so a read followed
     * by a write keeps n and the bytes unchanged.
     */
    public static void writeBody(RawGLXQueryServerStringReply response, XByteBuffer buffer) {
        buffer.putPAD8(4);
        buffer.putINT32(response.n);
        buffer.putPAD8(16);
        buffer.putLISTofINT8(response.queryServerData, true);
    }

    public static GLXQueryServerStringReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // No range check is made on n here; client index and sequence number are taken from the
        // caches, not the stream.
        int n = buffer.decodeINT32();
        byte[] queryServerData = buffer.decodeLISTofINT8(n);

        RawGLXQueryServerStringReply response = new RawGLXQueryServerStringReply(clientCache.index, requestCache.sequenceNumber, n, queryServerData);
        return new GLXQueryServerStringReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes n and then the bytes, the same order decode reads them; the caches are not used.
     */
    public static void encode(RawGLXQueryServerStringReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(response.n);
        buffer.encodeLISTofINT8(response.queryServerData);
    }

    public GLXQueryServerStringReplyEnvelope(RawGLXQueryServerStringReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves every byte except the first 8 header bytes, which this method does not write,
        // so getSize must stay in step with the layout writeBody produces.
        XByteBuffer fixed = buffer.need(getSize() - 8);

        writeBody(response, fixed);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
