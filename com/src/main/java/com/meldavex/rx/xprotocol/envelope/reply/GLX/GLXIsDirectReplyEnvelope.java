/*
 * Carries the GLX IsDirect reply, whose only field is the one-byte direct value, between the raw
 * wire form and the compressed stream. readBody and writeBody mirror each other over a fixed
 * 24-byte body made of that byte and 23 pad bytes, while decode and encode move just the byte. The
 * instance methods delegate to the static ones, and the factory registers them under the GLX major
 * and IsDirect minor opcodes.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXIsDirectReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXIsDirectReplyEnvelope
    extends XReplyEnvelope<RawGLXIsDirectReply>
{
    public static GLXIsDirectReplyEnvelope create(
        final int serverIndex, final int clientIndex,
        final long sequenceNumber,
        final int direct)
    {
        final RawGLXIsDirectReply reply = new RawGLXIsDirectReply(clientIndex, sequenceNumber, direct);
        return new GLXIsDirectReplyEnvelope(reply, serverIndex);
    }

    /**
     * Reads the fixed body whatever the body length is, since the factory does not pass it; always
     * consumes exactly 24 bytes.
     */
    public static GLXIsDirectReplyEnvelope readBody(
        final int serverIndex, final int clientIndex,
        final long sequenceNumber,
        final XByteBuffer body)
    {
        final int direct;
        direct = body.getCARD8asInt();
        // Skipping the 23 pad bytes leaves the buffer at the end of the 24-byte body.
        body.skipPAD8(23);

        final RawGLXIsDirectReply reply = new RawGLXIsDirectReply(clientIndex, sequenceNumber, direct);
        return new GLXIsDirectReplyEnvelope(reply, serverIndex);
    }

    /**
     * Must write the same 24 bytes that readBody consumes.
     */
    public static void writeBody(RawGLXIsDirectReply response, XByteBuffer body)
    {
        body.putCARD8asInt(response.direct);
        body.putPAD8(23);
    }

    /**
     * Only the direct byte travels in the compressed stream; client index and sequence number come
     * from the caches.
     */
    public static GLXIsDirectReplyEnvelope decode(
        final int serverIndex, final SequenceNumberQueueEntry requestCache,
        final ForwarderClientState clientCache,
        final XDecodeBuffer body)
    {
        final int direct;
        direct =                                body.decodeCARD8asInt();

        final RawGLXIsDirectReply reply = new RawGLXIsDirectReply(clientCache.index, requestCache.sequenceNumber, direct);
        return new GLXIsDirectReplyEnvelope(reply, serverIndex);
    }

    public static void encode(RawGLXIsDirectReply response, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XEncodeBuffer body)
    {
        // No padding is encoded, so decode must read only this one byte.
        body.encodeCARD8asInt(response.direct);
    }

    public GLXIsDirectReplyEnvelope(RawGLXIsDirectReply reply, int serverIndex)
    {
        super(reply, serverIndex);
    }

    @Override
    public int getSize()
    {
        // Fixed size: 8 header bytes plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> os)
    {
        // 24 is getSize() minus the 8 header bytes, exactly what writeBody puts.
        final XByteBuffer body = os.need(24);
        writeBody(this.response, body);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer body)
    {
        encode(this.response, requestCache, clientCache, body);
    }

    public static final IReplyFactory<RawGLXIsDirectReply> factory = new IReplyFactory<RawGLXIsDirectReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return GLXOpCode.GLX_IsDirect;
        }

        @Override
        public GLXIsDirectReplyEnvelope create(
            final int serverIndex, final RawGLXIsDirectReply response)
        {
            return new GLXIsDirectReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLXIsDirectReplyEnvelope readBody(
            final int serverIndex, final int clientIndex,
            final byte ignored,
            final long sequenceNumber,
            final int bodyLength,
            final XByteBuffer body)
        {
            // The byte argument and bodyLength are not passed on.
            return GLXIsDirectReplyEnvelope.readBody(
                serverIndex, clientIndex, sequenceNumber, body);
        }

        @Override
        public GLXIsDirectReplyEnvelope decode(
            final int serverIndex, final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache, final XDecodeBuffer body)
        {
            return GLXIsDirectReplyEnvelope.decode(
                serverIndex, requestCache, clientCache, body);
        }
    };
}
