/*
 * Converts the SHAPE extension's QueryVersion reply, which holds a major and a minor version
 * number, between three forms: the plain 32-byte reply layout, a compressed field stream, and the
 * RawShapeQueryVersionReply object the envelope wraps. readBody and writeBody handle the plain
 * body that follows the 8-byte header, while decode and encode handle the compressed stream, which
 * carries only the two version numbers. Each reading path builds the raw reply and wraps it with
 * the server index, and the instance overrides pass the wrapped reply to the static writers. The
 * shared factory offers these steps under the SHAPE major opcode and the QueryVersion minor
 * opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.shape.RawShapeQueryVersionReply;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeQueryVersionReplyEnvelope extends XReplyEnvelope<RawShapeQueryVersionReply>
{
    /**
     * Builds a reply straight from known values, without any buffer, tagged with the client index
     * and sequence number it answers.
     */
    public static ShapeQueryVersionReplyEnvelope create(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, int majorVersion, int minorVersion)
    {
        final RawShapeQueryVersionReply reply = new RawShapeQueryVersionReply(horizontalClientIndex,
                clientSequenceNumber, majorVersion, minorVersion);
        return new ShapeQueryVersionReplyEnvelope(reply, horizontalServerIndex);
    }

    /**
     * Reads the 24-byte body in wire order: major, then minor, each as CARD16, then 20 bytes of
     * padding, so the buffer ends just past this reply.
     */
    public static ShapeQueryVersionReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, XByteBuffer buffer)
    {
        int majorVersion = buffer.getCARD16();
        int minorVersion = buffer.getCARD16();
        buffer.skipPAD8(20);

        final RawShapeQueryVersionReply reply = new RawShapeQueryVersionReply(horizontalClientIndex,
                clientSequenceNumber, majorVersion, minorVersion);
        return new ShapeQueryVersionReplyEnvelope(reply, horizontalServerIndex);
    }

    /**
     * Writes the same 24 bytes readBody consumes, in the same order; 2 + 2 + 20 fills the body
     * exactly.
     */
    public static void writeBody(RawShapeQueryVersionReply response, XByteBuffer buffer)
    {
        buffer.putCARD16(response.major);
        buffer.putCARD16(response.minor);

        buffer.putPAD8(20);
    }

    /**
     * The compressed form carries no client index or sequence number, so they come from the client
     * state and the pending-request entry the caller passes in. The two reads must stay in the
     * order encode writes them.
     */
    public static ShapeQueryVersionReplyEnvelope decode(int horizontalServerId,
            SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        int major = decodeBuffer.decodeCARD16();
        int minor = decodeBuffer.decodeCARD16();

        final RawShapeQueryVersionReply reply = new RawShapeQueryVersionReply(clientCache.index,
                requestCache.sequenceNumber, major, minor);
        return new ShapeQueryVersionReplyEnvelope(reply, horizontalServerId);

    }

    /**
     * Only the two version numbers go into the stream; the padding and the header fields are left
     * out.
     */
    public static void encode(RawShapeQueryVersionReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encodeBuffer.encodeCARD16(response.major);
        encodeBuffer.encodeCARD16(response.minor);
    }

    public ShapeQueryVersionReplyEnvelope(RawShapeQueryVersionReply reply, int horizontalServerIndex)
    {
        super(reply, horizontalServerIndex);
    }

    @Override
    public int getSize()
    {
        // Fixed length: 8 header bytes plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves 24 bytes, which is the getSize total minus the 8 header bytes this method does
        // not write.
        final XByteBuffer xbuffer = buffer.need(24);
        writeBody(this.response, xbuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XEncodeBuffer encodeBuffer)
    {
        encode(this.response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawShapeQueryVersionReply> factory = new IReplyFactory<RawShapeQueryVersionReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.SHAPE;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return ShapeOpCode.SHAPEQueryVersion;
        }

        @Override
        public ShapeQueryVersionReplyEnvelope create(int horizontalServerIndex, RawShapeQueryVersionReply reply)
        {
            return new ShapeQueryVersionReplyEnvelope(reply, horizontalServerIndex);
        }

        // The data byte and size are ignored because this body's layout never changes.
        @Override
        public ShapeQueryVersionReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
                byte data, long clientSequenceNumber, int size, XByteBuffer buffer)
        {
            return ShapeQueryVersionReplyEnvelope.readBody(horizontalServerIndex, horizontalClientIndex,
                    clientSequenceNumber, buffer);
        }

        @Override
        public ShapeQueryVersionReplyEnvelope decode(int horizontalServerId,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return ShapeQueryVersionReplyEnvelope.decode(horizontalServerId, requestCache, clientCache, decodeBuffer);
        }
    };

}
