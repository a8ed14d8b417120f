/*
 * Converts the GLX GetConvolutionFilter reply, a width, a height and a filter byte list, between
 * raw bytes, compressed stream form and a RawGLGetConvolutionFilterReply wrapped in an envelope.
 * The static factory links the GLX major opcode and the GetConvolutionFilter minor opcode to this
 * class and forwards readBody and decode to the static methods. The instance overrides call the
 * static getSize, writeBody and encode on the wrapped reply. The raw methods (readBody, writeBody,
 * getSize) share one byte layout, and decode and encode share a shorter field sequence that has no
 * padding.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetConvolutionFilterReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetConvolutionFilterReplyEnvelope extends XReplyEnvelope<RawGLGetConvolutionFilterReply> {

    public static final IReplyFactory<RawGLGetConvolutionFilterReply> factory = new IReplyFactory<RawGLGetConvolutionFilterReply>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetConvolutionFilter;
        }

        @Override
        public GLGetConvolutionFilterReplyEnvelope create(int serverIndex, RawGLGetConvolutionFilterReply reply) {
            return new GLGetConvolutionFilterReplyEnvelope(reply, serverIndex);
        }

        @Override
        public GLGetConvolutionFilterReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail,
                long sequenceNumber, int length, XByteBuffer buffer) {
            return GLGetConvolutionFilterReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length,
                    buffer);
        }

        @Override
        public GLGetConvolutionFilterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLGetConvolutionFilterReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * 32 fixed bytes, which are an 8-byte prefix, 8 pad bytes, width, height and 8 more pad bytes,
     * plus the filter rounded up to four. A 9-byte filter gives 32 + 9 + 3 = 44.
     */
    public static int getSize(RawGLGetConvolutionFilterReply reply) {
        int size = 8 + 24;

        size += reply.filter.length; // filter: LISTofCARD8 (pad4)
        size += XByteBuffer.pad(reply.filter.length);

        return size;
    }

    public static GLGetConvolutionFilterReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
            int width, int height, byte[] filter) {
        RawGLGetConvolutionFilterReply reply = new RawGLGetConvolutionFilterReply(clientIndex, sequenceNumber, width,
                height, filter);
        return new GLGetConvolutionFilterReplyEnvelope(reply, serverIndex);
    }

    public static GLGetConvolutionFilterReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
            int length, XByteBuffer buffer) {
        // The two 8-byte pad skips enclose width and height, so the fixed body comes to 8 + 4 + 4
        // + 8 = 24 bytes, the same as the other fixed-layout replies.
        buffer.skipPAD8(8);
        int width = buffer.getINT32();
        int height = buffer.getINT32();
        buffer.skipPAD8(8);
        // length counts 4-byte units past the fixed 32 bytes, so a length of 3 reads a 12-byte
        // filter that includes its trailing pad.
        byte[] filter = new byte[length << 2];
        buffer.getLISTofCARD8asByte(filter, true);
        RawGLGetConvolutionFilterReply reply = new RawGLGetConvolutionFilterReply(clientIndex, sequenceNumber, width,
                height, filter);
        return new GLGetConvolutionFilterReplyEnvelope(reply, serverIndex);
    }

    /**
     * Must write fields in readBody's order, since the same layout is read back on the other side.
     */
    public static void writeBody(RawGLGetConvolutionFilterReply response, XByteBuffer buffer) {
        buffer.putPAD8(8);
        buffer.putINT32(response.width);
        buffer.putINT32(response.height);
        buffer.putPAD8(8);
        buffer.putLISTofCARD8asByte(response.filter, true);
    }

    public static GLGetConvolutionFilterReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The compressed stream holds only length, width, height and the filter bytes; the client
        // index and sequence number are restored from the caches.
        int length = buffer.decodeLength();
        int width = buffer.decodeINT32();
        int height = buffer.decodeINT32();
        // length << 2 converts 4-byte units to bytes, the same count readBody uses.
        byte[] filter = buffer.decodeLISTofCARD8asByte(length << 2);

        RawGLGetConvolutionFilterReply reply = new RawGLGetConvolutionFilterReply(clientCache.index,
                requestCache.sequenceNumber, width, height, filter);
        return new GLGetConvolutionFilterReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLGetConvolutionFilterReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Recomputes the unit count from the padded size: a 9-byte filter gives (44 - 32) >> 2 =
        // 3. For a filter read by readBody, this equals the wire length field.
        int length = (getSize(response) - 32) >> 2;
        buffer.encodeLength(length);
        buffer.encodeINT32(response.width);
        buffer.encodeINT32(response.height);
        buffer.encodeLISTofCARD8asByte(response.filter);
    }

    public GLGetConvolutionFilterReplyEnvelope(RawGLGetConvolutionFilterReply reply, int serverIndex) {
        super(reply, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Sizes the buffer as getSize() minus the 8-byte prefix, because the static writeBody
        // covers only the fixed 24 bytes and the padded filter.
        XByteBuffer buffer = output.need(getSize() - 8);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }

}
