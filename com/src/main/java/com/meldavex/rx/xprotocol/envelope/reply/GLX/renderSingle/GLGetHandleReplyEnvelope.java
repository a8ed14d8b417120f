/*
 * Handles the GLX GetHandleARB single reply, which carries one CARD32 handle in a reply whose size
 * never varies. The factory ties that opcode pair to the static methods. readBody and writeBody
 * move the handle plus 20 pad bytes on the X wire, while decode and encode move only the handle in
 * the compressed stream. Because the layout is fixed, getSize returns a constant and never looks
 * at the reply.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetHandleReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetHandleReplyEnvelope extends XReplyEnvelope<RawGLGetHandleReply>
{
    /**
     * The Reply-Factory for this type of XReplyEnvelope.
     */
    public static final IReplyFactory<RawGLGetHandleReply> factory =
            new IReplyFactory<RawGLGetHandleReply>()
    {
        @Override public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        @Override public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetHandleARB;
        }

        @Override public GLGetHandleReplyEnvelope create
        (
            int serverIndex,
            RawGLGetHandleReply reply
        )
        {
            return new GLGetHandleReplyEnvelope(reply, serverIndex);
        }

        @Override public GLGetHandleReplyEnvelope readBody
        (
            int serverIndex,
            int clientIndex,
            byte detailData,
            long sequenceNumber,
            int addData4,
            XByteBuffer buffer
        )
        {
            return GLGetHandleReplyEnvelope.readBody
            (
                serverIndex,
                clientIndex,
                sequenceNumber,
                buffer
            );
        }

        @Override public GLGetHandleReplyEnvelope decode
        (
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer
        )
        {
            return GLGetHandleReplyEnvelope.decode
            (
                serverIndex,
                requestCache,
                clientCache,
                decodeBuffer
            );
        }
    };

    /**
     * Create a ReplyEnvelope for a GetHandle reply.
     *
     * @param serverIndex The server index.
     * @param clientIndex The clientId.
     * @param sequenceNumber The sequence number of the reply.
     * @param retval The returned handle.
     * @return The ReplyEnvelope.
     */
    public static GLGetHandleReplyEnvelope create
        (
            int serverIndex,
            int clientIndex,
            long sequenceNumber,
            int retval
        )
    {
        // Builds the envelope straight from a handle value, for callers that already hold it
        // rather than raw bytes.
        RawGLGetHandleReply reply = new RawGLGetHandleReply ( clientIndex, sequenceNumber, retval );
        return new GLGetHandleReplyEnvelope(reply, serverIndex);
    }

    /**
     * Read the raw reply body from an XByteBuffer.
     *
     * @param serverIndex The server index.
     * @param clientIndex The clientId.
     * @param sequenceNumber The sequence number for the reply.
     * @param buffer The buffer containing the reply data.
     * @return The ReplyEnvelope.
     */
    public static GLGetHandleReplyEnvelope readBody
    (
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        XByteBuffer buffer
    )
    {
        // The body begins right after the first 8 reply bytes. The 4-byte handle plus 20 pad make
        // a 24-byte body, for 32 bytes in all.
        int retval = buffer.getCARD32asInt ( );
        // Skipping the pad leaves the buffer just past this reply's 24 body bytes, rather than
        // partway through it.
        buffer.skipPAD8 ( 20 );

        RawGLGetHandleReply reply = new RawGLGetHandleReply ( clientIndex, sequenceNumber, retval );
        return new GLGetHandleReplyEnvelope(reply, serverIndex);

    }

    /**
     * Write the raw reply body to an XByteBuffer.
     *
     * @param response The reply.
     * @param buffer The buffer to write to.
     */
    public static void writeBody
    (
        RawGLGetHandleReply response,
        XByteBuffer buffer
    )
    {
        // Same layout as readBody. The 20 pad bytes fill the body out to the 24 bytes that the
        // instance writeBody reserves.
        buffer.putCARD32asInt ( response.retval );
        buffer.putPAD8 ( 20 );
    }

    /**
     * Decode the reply from an XDecodeBuffer.
     *
     * @param serverIndex The server index.
     * @param requestCache The ForwarderQueueEntry for the request.
     * @param clientCache The ForwarderClientState for the client.
     * @param buffer The buffer to read from.
     * @return The ReplyEnvelope.
     */
    public static GLGetHandleReplyEnvelope decode
    (
        int serverIndex,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    )
    {
        // Only the handle is in the compressed stream. The client index and sequence number come
        // from clientCache and requestCache instead.
        int retval = buffer.decodeCARD32asInt();
        RawGLGetHandleReply reply = new RawGLGetHandleReply ( clientCache.index, requestCache.sequenceNumber, retval );
        return new GLGetHandleReplyEnvelope(reply, serverIndex);
    }

    /**
     * Write the raw reply to a XEncodeBuffer.
     *
     * @param response The reply.
     * @param requestCache The ForwarderQueueEntry for the request.
     * @param clientCache The ForwarderClientState for the client.
     * @param buffer The buffer to write to.
     */
    public static void encode
    (
        RawGLGetHandleReply response,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XEncodeBuffer buffer
    )
    {
        // Must stay in step with decode, which reads exactly one CARD32 and nothing else.
        buffer.encodeCARD32asInt ( response.retval );
    }

    public GLGetHandleReplyEnvelope(RawGLGetHandleReply reply, int serverIndex)
    {
        super(reply, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override public int getSize()
    {
        // Fixed total: 8 leading bytes, 4 for the handle and 20 pad.
        return 32;
    }

    /**
     * {@inheritDoc}
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves the 24-byte body, which is the fixed 32 minus the 8 leading bytes not written
        // here.
        XByteBuffer buffer2 = buffer.need(32 - 8);
        writeBody(response, buffer2);
    }

    /**
     * {@inheritDoc}
     */
    @Override public void encode
    (
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XEncodeBuffer buffer
    )
    {
        encode(response, requestCache, clientCache, buffer);
    }
}
