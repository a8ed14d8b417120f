/*
 * Converts the SYNC extension's Initialize reply, which holds a major and a minor version number,
 * between the plain 32-byte reply layout, a compressed field stream, and the
 * RawSyncInitializeReply object the envelope wraps. Each version takes a single byte on the wire,
 * so readBody and writeBody pad the 24-byte body with 22 filler bytes. decode and encode move only
 * the two versions through the compressed stream, and the instance overrides apply the static
 * methods to the wrapped reply. The factory offers these steps under the SYNC major opcode and the
 * Initialize minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.sync.RawSyncInitializeReply;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncInitializeReplyEnvelope extends XReplyEnvelope<RawSyncInitializeReply>
{
    /**
     * Builds the reply directly from values, tagged with the client index and sequence number it
     * answers.
     */
    public static SyncInitializeReplyEnvelope create(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, int majorVersion, int minorVersion)
    {
        final RawSyncInitializeReply response = new RawSyncInitializeReply(horizontalClientIndex,
                clientSequenceNumber, majorVersion, minorVersion);
        return new SyncInitializeReplyEnvelope(response, horizontalServerIndex);
    }

    /**
     * Reads two one-byte versions widened to int, then skips 22 bytes of padding; 1 + 1 + 22 gives
     * the 24-byte body.
     */
    public static SyncInitializeReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
            long clientSequenceNumber, XByteBuffer buffer)
    {
        int majorVersion = buffer.getCARD8asInt();
        int minorVersion = buffer.getCARD8asInt();
        buffer.skipPAD8(22);

        final RawSyncInitializeReply response = new RawSyncInitializeReply(horizontalClientIndex,
                clientSequenceNumber, majorVersion, minorVersion);

        return new SyncInitializeReplyEnvelope(response, horizontalServerIndex);
    }

    /**
     * Each version fills one byte, so only values 0 to 255 fit. The write order, major before
     * minor, matches readBody.
     */
    public static void writeBody(RawSyncInitializeReply response, XByteBuffer buffer)
    {
        buffer.putCARD8asInt(response.majorVersion);
        buffer.putCARD8asInt(response.minorVersion);
        buffer.putPAD8(22);
    }

    /**
     * The compressed stream holds only the two versions, so the client index and sequence number
     * are taken from the caller's client state and pending-request entry. The read order must
     * match encode.
     */
    public static SyncInitializeReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        int majorVersion = decodeBuffer.decodeCARD8asInt();
        int minorVersion = decodeBuffer.decodeCARD8asInt();

        final RawSyncInitializeReply response = new RawSyncInitializeReply(clientCache.index,
                requestCache.sequenceNumber, majorVersion, minorVersion);

        return new SyncInitializeReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes just the two versions, major first; the padding is not carried in compressed form.
     */
    public static void encode(RawSyncInitializeReply response, SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encodeBuffer.encodeCARD8asInt(response.majorVersion);
        encodeBuffer.encodeCARD8asInt(response.minorVersion);
    }

    public SyncInitializeReplyEnvelope(RawSyncInitializeReply response, int horizontalId)
    {
        super(response, horizontalId);
    }

    @Override
    public int getSize()
    {
        // 8 header bytes plus the 24-byte body.
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves the 24 body bytes: the getSize total minus the 8 header bytes not written here.
        final XByteBuffer xbuffer = buffer.need(24);
        writeBody(this.response, xbuffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer)
    {
        encode(this.response, requestCache, clientCache, encodeBuffer);
    }

    public static final IReplyFactory<RawSyncInitializeReply> factory = new IReplyFactory<RawSyncInitializeReply>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return SyncOpCode.SyncInitialize;
        }

        @Override
        public SyncInitializeReplyEnvelope create(int horizontalServerIndex, RawSyncInitializeReply reply)
        {
            return new SyncInitializeReplyEnvelope(reply, horizontalServerIndex);
        }

        // The data byte and size are not needed because the body has a fixed length.
        @Override
        public SyncInitializeReplyEnvelope readBody(int horizontalServerIndex, int horizontalClientIndex,
                byte data, long clientSequenceNumber, int size, XByteBuffer buffer)
        {
            return SyncInitializeReplyEnvelope.readBody(horizontalServerIndex, horizontalClientIndex,
                    clientSequenceNumber, buffer);
        }

        @Override
        public SyncInitializeReplyEnvelope decode(int horizontalServerId,
            SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return SyncInitializeReplyEnvelope.decode(horizontalServerId, requestCache, clientCache, decodeBuffer);
        }
    };

}
