package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRQueryOutputPropertyReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Provides support for {@link RawRRQueryOutputPropertyReply} messages
 */
public final class RRQueryOutputPropertyReplyEnvelope extends XReplyEnvelope< RawRRQueryOutputPropertyReply> {
    /**
     * Registers this envelope for RANDR replies whose minor opcode is RRQueryOutputProperty.
     */
    public final static IReplyFactory<RawRRQueryOutputPropertyReply> factory =
        new IReplyFactory<RawRRQueryOutputPropertyReply>() {

            @Override
            public OpCode getMajorOpCode() {
                return OpCode.RANDR;
            }

            @Override
            public Enum getMinorOpCode() {
                return RandROpCode.RRQueryOutputProperty;
            }

            @Override
            public RRQueryOutputPropertyReplyEnvelope create(int serverIndex, RawRRQueryOutputPropertyReply response) {
                return new RRQueryOutputPropertyReplyEnvelope(response, serverIndex);
            }

            @Override
            public RRQueryOutputPropertyReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
                // The detail byte is not used, but the length is passed on because it sizes
                // validValues.
                return RRQueryOutputPropertyReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
            }

            @Override
            public RRQueryOutputPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
                return RRQueryOutputPropertyReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
            }
        };

    /**
     * Returns the size needed for the specified message in its uncompressed format
     *
     * @param response the message to calculate size for
     *
     * @return the size needed for the specified message in its uncompressed format
     */
    public static int getSize(RawRRQueryOutputPropertyReply response) {
        // The 32 fixed bytes come first, then 4 bytes per valid value. For example, 2 values give
        // 40 bytes.
        int size = 32;
        size += response.validValues.length * 4;
        return size;
    }

    /**
     * Creates an envelope for the specified values
     *
     * @param serverIndex the index of the target server
     * @param clientIndex the index of the target server client
     * @param sequenceNumber the sequence number of the associated request
     * @param pending the pending property value
     * @param range the range property value
     * @param immutable the immutable property value
     * @param validValues the validValues property value
     *
     * @return an envelope for the specified values
     */
    public static RRQueryOutputPropertyReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int pending, int range, int immutable, int[] validValues) {
        RawRRQueryOutputPropertyReply response = new RawRRQueryOutputPropertyReply(clientIndex, sequenceNumber, pending, range, immutable, validValues);
        return new RRQueryOutputPropertyReplyEnvelope(response, serverIndex);
    }

    /**
     * Creates an envelope for the specified values and reads the message body in its uncompressed format from the specified position in the buffer.
     *
     * @param serverIndex the index of the target server
     * @param clientIndex the index of the target client
     * @param sequenceNumber the sequence number of the associated request
     * @param length the length in 32-bit units of the message beyond its first 32 bytes
     * @param buffer the buffer to read from
     *
     * @return an envelope for the specified values and populated with values read from the buffer
     */
    public static RRQueryOutputPropertyReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // pending BOOL
        int pending = buffer.getCARD8asInt();

        // range BOOL
        int range = buffer.getCARD8asInt();

        // immutable BOOL
        int immutable = buffer.getCARD8asInt();

        // unused 1 bytes
        buffer.skipPAD8(1);

        // unused 20 bytes
        buffer.skipPAD8(20);

        // validValues LISTofINT32
        int[] validValues = new int[length];
        // Everything past the first 32 bytes is the list, and each INT32 fills one 4-byte unit. So
        // length is the value count: a length of 2 reads 2 values, and a length of 0 gives an
        // empty array.
        buffer.getLISTofINT32(validValues);
        RawRRQueryOutputPropertyReply response = new RawRRQueryOutputPropertyReply(clientIndex, sequenceNumber, pending, range, immutable, validValues);

        return new RRQueryOutputPropertyReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes the body of the specified response in its uncompressed format to the specified buffer
     *
     * @param response the response to write out
     * @param buffer   the buffer to write to
     */
    public static void writeBody(RawRRQueryOutputPropertyReply response, XByteBuffer buffer) {
        // pending BOOL
        buffer.putCARD8asInt(response.pending);

        // range BOOL
        buffer.putCARD8asInt(response.range);

        // immutable BOOL
        buffer.putCARD8asInt(response.immutable);

        // unused 1 bytes
        buffer.putPAD8(1);

        // unused 20 bytes
        buffer.putPAD8(20);

        // validValues LISTofINT32
        buffer.putLISTofINT32(response.validValues);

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
    public static RRQueryOutputPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // length CARD32
        int length = buffer.decodeLength();

        // pending BOOL
        int pending = buffer.decodeENUMasInt(XBoolean.class);

        // range BOOL
        int range = buffer.decodeENUMasInt(XBoolean.class);

        // immutable BOOL
        int immutable = buffer.decodeENUMasInt(XBoolean.class);

        // validValues LISTofINT32
        int[] validValues = buffer.decodeLISTofINT32(length);

        // The compressed form carries neither client index nor sequence number, so both come from
        // the caches passed in.
        RawRRQueryOutputPropertyReply response = new RawRRQueryOutputPropertyReply(clientCache.index, requestCache.sequenceNumber, pending, range, immutable, validValues);

        return new RRQueryOutputPropertyReplyEnvelope(response, serverIndex);
    }

    /**
     * Encodes the specified message to the specified buffer in its compressed format
     *
     * @param response the message to encode
     * @param clientCache the cache entry for the associated client
     * @param requestCache the cache entry for the associated request
     * @param buffer the buffer to encode to
     */
    public static void encode(RawRRQueryOutputPropertyReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // length CARD32
        int length = getSize(response) - 32 >> 2;
        // Subtraction binds tighter than >>, so this is (size - 32) / 4. For example, 40 bytes
        // give 2. The length goes first because decode reads it before the flags to size the list.
        buffer.encodeLength(length);

        // pending BOOL
        buffer.encodeENUMasInt(response.pending, XBoolean.class);

        // range BOOL
        buffer.encodeENUMasInt(response.range, XBoolean.class);

        // immutable BOOL
        buffer.encodeENUMasInt(response.immutable, XBoolean.class);

        // validValues LISTofINT32
        buffer.encodeLISTofINT32(response.validValues);

    }

    /**
     * Creates an envelope for the specified values
     *
     * @param response    the message contained by the envelope
     * @param serverIndex the index of the target server
     */
    public RRQueryOutputPropertyReplyEnvelope(RawRRQueryOutputPropertyReply response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * Returns the size in bytes of the message in its uncompressed format
     *
     * @return the size in bytes of the message in its uncompressed format
     */
    @Override
    public int getSize() {
        return getSize(response);
    }

    /**
     * Writes the body of the message in its uncompressed format to the specified buffer
     *
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // The first 8 bytes are not written by writeBody. 32 - 8 leaves the 24 fixed body bytes
        // (three flags plus 21 pad bytes) plus 4 per value.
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
        encode(response, requestCache, clientCache, buffer);
    }
}
