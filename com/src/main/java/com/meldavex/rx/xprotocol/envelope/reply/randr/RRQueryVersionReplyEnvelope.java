package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRQueryVersionReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Provides support for {@link RawRRQueryVersionReply} messages
 */
public final class RRQueryVersionReplyEnvelope extends XReplyEnvelope< RawRRQueryVersionReply> {
    /**
     * Registers this envelope for RANDR replies whose minor opcode is RRQueryVersion.
     */
    public final static IReplyFactory<RawRRQueryVersionReply> factory =
        new IReplyFactory<RawRRQueryVersionReply>() {

            @Override
            public OpCode getMajorOpCode() {
                return OpCode.RANDR;
            }

            @Override
            public Enum getMinorOpCode() {
                return RandROpCode.RRQueryVersion;
            }

            @Override
            public RRQueryVersionReplyEnvelope create(int serverIndex, RawRRQueryVersionReply response) {
                return new RRQueryVersionReplyEnvelope(response, serverIndex);
            }

            @Override
            public RRQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
                // The reply has a fixed size, so neither the length nor the detail byte is passed
                // on.
                return RRQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
            }

            @Override
            public RRQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
                return RRQueryVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
            }
        };

    /**
     * Creates an envelope for the specified values
     *
     * @param serverIndex the index of the target server
     * @param clientIndex the index of the target server client
     * @param sequenceNumber the sequence number of the associated request
     * @param majorVersion the majorVersion property value
     * @param minorVersion the minorVersion property value
     *
     * @return an envelope for the specified values
     */
    public static RRQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int majorVersion, int minorVersion) {
        // Both version values are kept as int and go out as CARD32, in the uncompressed and the
        // compressed form alike.
        RawRRQueryVersionReply response = new RawRRQueryVersionReply(clientIndex, sequenceNumber, majorVersion, minorVersion);
        return new RRQueryVersionReplyEnvelope(response, serverIndex);
    }
    
    /**
     * Creates an envelope for the specified values and reads the message body in its uncompressed format from the specified position in the buffer.
     *
     * @param serverIndex the index of the target server
     * @param clientIndex the index of the target client
     * @param sequenceNumber the sequence number of the associated request
     * @param buffer the buffer to read from
     *
     * @return an envelope for the specified values and populated with values read from the buffer
     */
    public static RRQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        // majorVersion CARD32
        int majorVersion = buffer.getCARD32asInt();

        // minorVersion CARD32
        int minorVersion = buffer.getCARD32asInt();

        // unused 16 bytes
        buffer.skipPAD8(16);
        // Two CARD32 fields plus 16 pad bytes fill the 24-byte body, which makes 32 bytes with the
        // 8-byte header.
        RawRRQueryVersionReply response = new RawRRQueryVersionReply(clientIndex, sequenceNumber, majorVersion, minorVersion);

        return new RRQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes the body of the specified response in its uncompressed format to the specified buffer
     *
     * @param response the response to write out
     * @param buffer   the buffer to write to
     */
    public static void writeBody(RawRRQueryVersionReply response, XByteBuffer buffer) {
        // majorVersion CARD32
        buffer.putCARD32asInt(response.majorVersion);

        // minorVersion CARD32
        buffer.putCARD32asInt(response.minorVersion);

        // unused 16 bytes
        buffer.putPAD8(16);
    }

    /**
     * Creates an envelope for the specified values and decodes the message body in its compressed format from the specified buffer.
     *
     * @param serverIndex the index of the target server
     * @param requestCache the cache entry for the associated request
     * @param clientCache the cache entry for the associated client
     * @param buffer the buffer to decode from
     * @return an envelope for the specified values and populated with values decoded from the buffer
     */
    public static RRQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // majorVersion CARD32
        int majorVersion = buffer.decodeCARD32asInt();

        // minorVersion CARD32
        int minorVersion = buffer.decodeCARD32asInt();
        // The compressed form holds only the two version numbers, with no padding. The client
        // index and sequence number come from the caches passed in.
        RawRRQueryVersionReply response = new RawRRQueryVersionReply(clientCache.index, requestCache.sequenceNumber, majorVersion, minorVersion);

        return new RRQueryVersionReplyEnvelope(response, serverIndex);
    }

    /**
     * Encodes the specified message to the specified buffer in its compressed format
     *
     * @param response the message to encode
     * @param clientCache the cache entry for the associated client
     * @param requestCache the cache entry for the associated request
     * @param buffer the buffer to encode to
     */
    public static void encode(RawRRQueryVersionReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // majorVersion CARD32
        buffer.encodeCARD32asInt(response.majorVersion);

        // minorVersion CARD32
        buffer.encodeCARD32asInt(response.minorVersion);
    }

    /**
     * Creates an envelope for the specified values
     *
     * @param response    the message contained by the envelope
     * @param serverIndex the index of the target server
     */
    public RRQueryVersionReplyEnvelope(RawRRQueryVersionReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * Returns the size in bytes of the message in its uncompressed format
     *
     * @return the size in bytes of the message in its uncompressed format
     */
    @Override
    public int getSize() {
        // There is no variable part, so the size is always 32 bytes.
        return 32;
    }

    /**
     * Writes the body of the message in its uncompressed format to the specified buffer
     *
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // This reserves 32 - 8 = 24 bytes, exactly what the static writeBody writes: 4 + 4 + 16.
        XByteBuffer buffer = outputBuffer.need(getSize() - 8); // account for first 8 bytes
        writeBody(response, buffer);
    }

    /**
     * Encodes the body of the message to the specified buffer in its compressed format
     *
     * @param requestCache the cache entry for the associated request
     * @param clientCache the cache entry for the associated client
     * @param buffer the buffer to encode to
     */
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // The field order must match decode: majorVersion first, then minorVersion.
        encode(response, requestCache, clientCache, buffer);
    }
}
