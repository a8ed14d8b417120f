/*
 * Converts the GLX reply to a GetFramebufferAttachmentParameteriv single request between three
 * forms. The first is raw X wire bytes, handled by readBody and writeBody on an XByteBuffer. The
 * second is the compressed stream, handled by decode and encode. The third is the
 * RawGLGetFramebufferAttachmentParameterivReply held by an envelope. The shared factory ties the
 * GLX major opcode and this minor opcode to the static methods, so a dispatcher can reach them
 * without knowing the class. Every path branches on the count n: a count of exactly 1 travels as
 * one inline INT32, and any other count travels as a trailing INT32 list. getSize and writeBody
 * must agree, because the instance writeBody reserves getSize() minus 8 bytes before writing.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetFramebufferAttachmentParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetFramebufferAttachmentParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetFramebufferAttachmentParameterivReply>
{
    /**
     * The Reply-Factory for this type of XReplyEnvelope.
     */
    public static final IReplyFactory<RawGLGetFramebufferAttachmentParameterivReply> factory =
            new IReplyFactory<RawGLGetFramebufferAttachmentParameterivReply>()
    {
        /**
         * {@inheritDoc}
         */
        @Override public OpCode getMajorOpCode()
        {
            return OpCode.GLX;
        }

        /**
         * {@inheritDoc}
         */
        @Override public Enum getMinorOpCode()
        {
            return GLXOpCode.X_GLsop_GetFramebufferAttachmentParameteriv;
        }

        /**
         * Create a new XReplyEnvelope for the given reply.
         *
         * @param serverIndex The server index.
         * @param reply The reply.
         * @return The ReplyEnvelope.
         */
        @Override public GLGetFramebufferAttachmentParameterivReplyEnvelope create
        (
            int serverIndex,
            RawGLGetFramebufferAttachmentParameterivReply reply
        )
        {
            return new GLGetFramebufferAttachmentParameterivReplyEnvelope(reply, serverIndex);
        }

        /**
         * {@inheritDoc}
         */
        @Override public GLGetFramebufferAttachmentParameterivReplyEnvelope readBody
        (
            int serverIndex,
            int clientIndex,
            byte detailData,
            long sequenceNumber,
            int addData4,
            XByteBuffer buffer
        )
        {
            return GLGetFramebufferAttachmentParameterivReplyEnvelope.readBody
            (
                serverIndex,
                clientIndex,
                sequenceNumber,
                addData4,
                buffer
            );
        }

        /**
         * {@inheritDoc}
         */
        @Override public GLGetFramebufferAttachmentParameterivReplyEnvelope decode
        (
            int serverIndex,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer decodeBuffer
        )
        {
            return GLGetFramebufferAttachmentParameterivReplyEnvelope.decode
            (
                serverIndex,
                requestCache,
                clientCache,
                decodeBuffer
            );
        }
    };

    /**
     * Returns The size required for the given reply.
     *
     * @param reply The reply.
     * @return The size required.
     */
    public static int getSize
    (
        RawGLGetFramebufferAttachmentParameterivReply reply
    )
    {
        // The 16 fixed bytes are the 8 leading reply bytes plus 4 pad and 4 for n. Each branch
        // then adds 16 more. For n == 1 that is 4 for the value plus 12 pad, so a one-value reply
        // is always 32 bytes. Otherwise it is 16 pad plus 4 per element: n = 3 gives 16 + 16 + 12
        // = 44.
        int result = 16; /* header, pad and n */
        if (reply.single.n == 1)
        {
            result += 4;      /* param */
        }
        if (reply.single.n == 1)
        {
            result += 12;     /* PAD */
        }
        if (reply.single.n != 1)
        {
            result += 16;     /* PAD */
        }
        if (reply.single.n != 1)
        {
            // Uses params.length, not n, so params must be non-null whenever n != 1, or this
            // throws NullPointerException. It should also hold exactly n entries, so the size
            // matches the count that writeBody sends.
            result += 4 * reply.single.params.length;  /* params */
        }
        return result;
    }

    /**
     * Create a ReplyEnvelope for a GetFramebufferAttachmentParameteriv reply.
     *
     * @param serverIndex The server index.
     * @param clientIndex The clientId.
     * @param sequenceNumber The sequence number of the reply.
     * @param single The reply data.
     * @return The ReplyEnvelope.
     */
    public static GLGetFramebufferAttachmentParameterivReplyEnvelope create
    (
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        RawGLXNewSingleInteger single
    )
    {
        // Wraps reply data that is already parsed. Every writer picks param or params by n alone,
        // so the given single must have the field matching its n filled in.
        RawGLGetFramebufferAttachmentParameterivReply reply = new RawGLGetFramebufferAttachmentParameterivReply
        (
            clientIndex, sequenceNumber, single
        );
        return new GLGetFramebufferAttachmentParameterivReplyEnvelope(reply, serverIndex);
    }

    /**
     * Read the raw reply body from an XByteBuffer.
     *
     * @param serverIndex The server index.
     * @param clientIndex The clientId.
     * @param sequenceNumber The sequence number for the reply.
     * @param length The reply length.
     * @param buffer The buffer containing the reply data.
     * @return The ReplyEnvelope.
     */
    public static GLGetFramebufferAttachmentParameterivReplyEnvelope readBody
    (
        int serverIndex,
        int clientIndex,
        long sequenceNumber,
        int length,
        XByteBuffer buffer
    )
    {
        // The buffer starts just past the first 8 reply bytes; the next 4 bytes are skipped unread
        // so that n is read from its fixed offset.
        buffer.skipPAD8(4);
        int n = buffer.getCARD32asInt();
        int param = 0;
        // Read order must mirror writeBody: the count, then either the value and 12 pad, or 16 pad
        // and the list. For n == 1 params stays null; for any other n, param stays 0.
        if (n == 1)
        {
            param = buffer.getINT32();    /* INT32 */
        }
        if (n == 1)
        {
            buffer.skipPAD8(12);          /* PAD */
        }
        if (n != 1)
        {
            buffer.skipPAD8(16);          /* PAD */
        }
        int[] params = null;
        if (n != 1)
        {
            // Rejects a negative count, or one above the length value, before the array is
            // allocated, so a bad count cannot request an oversized array. A count of 0 passes and
            // gives an empty list.
            if (n < 0 || n > length)
            {
                throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + length);
            }
            params = new int[n];
            buffer.getLISTofINT32 ( params );
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger (n, param, params);

        RawGLGetFramebufferAttachmentParameterivReply reply = new RawGLGetFramebufferAttachmentParameterivReply
        (
            clientIndex, sequenceNumber, single
        );
        return new GLGetFramebufferAttachmentParameterivReplyEnvelope(reply, serverIndex);
    }

    /**
     * Write the raw reply body to an XByteBuffer.
     *
     * @param response The response.
     * @param buffer The buffer to write to.
     */
    public static void writeBody
    (
        RawGLGetFramebufferAttachmentParameterivReply response,
        XByteBuffer buffer
    )
    {
        // Mirrors readBody. The leading 4 pad bytes put n at the same offset that the reader skips
        // to.
        buffer.putPAD8(4);
        buffer.putCARD32asInt(response.single.n);
        if (response.single.n == 1)
        {
            buffer.putINT32(response.single.param);   /* INT32 */
        }
        if (response.single.n == 1)
        {
            buffer.putPAD8(12);         /* PAD */
        }
        if (response.single.n != 1)
        {
            buffer.putPAD8(16);         /* PAD */
        }
        if (response.single.n != 1)
        {
            buffer.putLISTofINT32(response.single.params);
        }
    }

    /**
     * Decode the reply from an XDecodeBuffer.
     *
     * @param serverIndex  The server index.
     * @param requestCache The ForwarderQueueEntry for the request.
     * @param clientCache  The ForwarderClientState for the client.
     * @param buffer       The buffer to read from.
     * @return The ReplyEnvelope.
     */
    public static GLGetFramebufferAttachmentParameterivReplyEnvelope decode
    (
        int serverIndex,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer buffer
    )
    {
        // The compressed form holds only n and the data, with no padding. The client index and
        // sequence number are taken from clientCache and requestCache, so those must belong to the
        // request this reply answers.
        int n = buffer.decodeCARD32asInt();
        int param = 0;
        if (n == 1)
        {
            param = buffer.decodeINT32();       /* Decode 32 Bits */
        }
        int[] params = null;
        if (n != 1)
        {
            // For n == 0 this asks for an empty list; for n == 1 this branch is skipped and params
            // stays null.
            params = buffer.decodeLISTofINT32 ( n );
        }
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetFramebufferAttachmentParameterivReply reply = new RawGLGetFramebufferAttachmentParameterivReply
        (
            clientCache.index, requestCache.sequenceNumber, single
        );
        return new GLGetFramebufferAttachmentParameterivReplyEnvelope(reply, serverIndex);
    }

    /**
     * Write the raw reply to a XEncodeBuffer.
     *
     * @param response     The reply.
     * @param requestCache The ForwarderQueueEntry for the request.
     * @param clientCache  The ForwarderClientState for the client.
     * @param buffer       The buffer to write to.
     */
    public static void encode
    (
        RawGLGetFramebufferAttachmentParameterivReply response,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XEncodeBuffer buffer
    )
    {
        // Must write exactly the fields decode reads, in the same order and with the same n == 1
        // test, or the two ends of the stream fall out of step.
        buffer.encodeCARD32asInt(response.single.n);
        if (response.single.n == 1)
        {
            buffer.encodeINT32(response.single.param);
        }
        if (response.single.n != 1)
        {
            buffer.encodeLISTofINT32(response.single.params); /* Encode 32 Bits */
        }
    }

    public GLGetFramebufferAttachmentParameterivReplyEnvelope
    (
        RawGLGetFramebufferAttachmentParameterivReply reply,
        int serverIndex
    )
    {
        super(reply, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize()
    {
        return getSize(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // need reserves only the body. getSize counts the whole reply, and the first 8 bytes are
        // not written here, so 8 is subtracted; a one-value reply gets 24 bytes.
        XByteBuffer buffer2 = buffer.need(getSize() - 8);
        writeBody(response, buffer2);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode
    (
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XEncodeBuffer buffer
    )
    {
        encode(response, requestCache, clientCache, buffer);
    }
}
