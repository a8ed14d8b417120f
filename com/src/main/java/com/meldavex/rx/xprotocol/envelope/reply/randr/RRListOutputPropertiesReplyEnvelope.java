package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRListOutputPropertiesReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Provides support for {@link RawRRListOutputPropertiesReply} messages
 */
public final class RRListOutputPropertiesReplyEnvelope extends XReplyEnvelope< RawRRListOutputPropertiesReply> {
    /**
     * Registers this envelope for RANDR replies whose minor opcode is RRListOutputProperties, so
     * the reply path can build, read and decode them.
     */
    public final static IReplyFactory<RawRRListOutputPropertiesReply> factory =
        new IReplyFactory<RawRRListOutputPropertiesReply>() {

            @Override
            public OpCode getMajorOpCode() {
                return OpCode.RANDR;
            }

            @Override
            public Enum getMinorOpCode() {
                return RandROpCode.RRListOutputProperties;
            }

            @Override
            public RRListOutputPropertiesReplyEnvelope create(int serverIndex, RawRRListOutputPropertiesReply response) {
                return new RRListOutputPropertiesReplyEnvelope(response, serverIndex);
            }

            @Override
            public RRListOutputPropertiesReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
                // The detail byte and the length are not used when reading; the atom count is
                // taken from the nAtoms field in the body.
                return RRListOutputPropertiesReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
            }

            @Override
            public RRListOutputPropertiesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
                return RRListOutputPropertiesReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
            }
        };

    /**
     * Returns the size needed for the specified message in its uncompressed format
     *
     * @param response the message to calculate size for
     *
     * @return the size needed for the specified message in its uncompressed format
     */
    public static int getSize(RawRRListOutputPropertiesReply response) {
        // The 32 fixed bytes (8-byte header plus 24-byte body prefix) come first, then 4 bytes per
        // atom. For example, 3 atoms give 32 + 12 = 44 bytes.
        int size = 32;
        size += (response.propertyAtoms.length * 4); // LISTofATOM
        return size;
    }

    /**
     * Creates an envelope for the specified values
     *
     * @param serverIndex the index of the target server
     * @param clientIndex the index of the target server client
     * @param sequenceNumber the sequence number of the associated request
     * @param nAtoms the nAtoms property value
     * @param propertyAtoms the propertyAtoms property value
     *
     * @return an envelope for the specified values
     */
    public static RRListOutputPropertiesReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int nAtoms, RawATOM[] propertyAtoms) {
        // nAtoms is stored separately from the array. getSize and writeBody use the array length,
        // while readBody and decode use nAtoms, so callers must keep the two equal.
        RawRRListOutputPropertiesReply response = new RawRRListOutputPropertiesReply(clientIndex, sequenceNumber, nAtoms, propertyAtoms);
        return new RRListOutputPropertiesReplyEnvelope(response, serverIndex);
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
    public static RRListOutputPropertiesReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
        // nAtoms CARD16
        int nAtoms = buffer.getCARD16();

        // unused 2 bytes
        buffer.skipPAD8(2);

        // unused 20 bytes
        buffer.skipPAD8(20);

        // propertyAtoms LISTofATOM
        RawATOM[] propertyAtoms = new RawATOM[nAtoms];
        // Both branches produce the same atoms. The threshold of 21 only decides whether the bytes
        // come from one bulk read or from one CARD32 read per atom.
        if (propertyAtoms.length >= 21) {
            // larger lists are read through a single byte array
            int idx = 0;
            // This reads 4 bytes per atom in one go; 25 atoms read 100 bytes.
            byte[] values = new byte[4 * propertyAtoms.length];
            buffer.get(values);
            // The bulk bytes are raw, so the buffer's byte order is applied here by hand. Any
            // order other than little endian is treated as big endian.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < propertyAtoms.length; i++) {
                    // The first byte is the least significant. Masking with 0xFF stops a byte such
                    // as 0x80 from sign-extending into the higher bits. For example, bytes 01 02
                    // 03 04 give 0x04030201.
                    int value = ((int) values[idx++] & 0xFF) |
                        (((int) values[idx++] & 0xFF) << 8) |
                        (((int) values[idx++] & 0xFF) << 16) |
                        (((int) values[idx++] & 0xFF) << 24);
                    propertyAtoms[i] = new RawATOM(value);
                }
            }
            else {  // assume big endian
                for (int i = 0; i < propertyAtoms.length; i++) {
                    // The first byte is the most significant, so bytes 01 02 03 04 give
                    // 0x01020304.
                    int value = (((int) values[idx++] & 0xFF) << 24) |
                        (((int) values[idx++] & 0xFF) << 16) |
                        (((int) values[idx++] & 0xFF) << 8) |
                        (((int) values[idx++] & 0xFF));
                    propertyAtoms[i] = new RawATOM(value);
                }
            }
        }
        else {
            // Short lists go through getCARD32asInt, which applies the buffer's own byte order.
            for (int i = 0; i < propertyAtoms.length; i++) {
                int value = buffer.getCARD32asInt();
                propertyAtoms[i] = new RawATOM(value);
            }
        }

        // The array length always equals the nAtoms just read, so this reply meets the
        // nAtoms/array rule.
        RawRRListOutputPropertiesReply response = new RawRRListOutputPropertiesReply(clientIndex, sequenceNumber, nAtoms, propertyAtoms);

        return new RRListOutputPropertiesReplyEnvelope(response, serverIndex);
    }

    /**
     * Writes the body of the specified response in its uncompressed format to the specified buffer
     *
     * @param response the response to write out
     * @param buffer   the buffer to write to
     */
    public static void writeBody(RawRRListOutputPropertiesReply response, XByteBuffer buffer) {
        // nAtoms CARD16
        buffer.putCARD16(response.nAtoms);

        // unused 2 bytes
        buffer.putPAD8(2);

        // unused 20 bytes
        buffer.putPAD8(20);

        // propertyAtoms LISTofATOM
        if (response.propertyAtoms.length >= 21) {
            // larger lists are written through a single byte array
            int idx = 0;
            // This mirrors readBody and fills all 4 * length bytes before the single put.
            byte[] values = new byte[4 * response.propertyAtoms.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.propertyAtoms.length; i++) {
                    // The byte cast keeps only the low 8 bits, so the sign fill from >> never
                    // reaches the output. For example, 0x01020304 is stored as 04 03 02 01.
                    values[idx++] = (byte) (response.propertyAtoms[i].value);
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 8);
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 16);
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 24);
                }

            }
            else {  // assume big endian
                for (int i = 0; i < response.propertyAtoms.length; i++) {
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 24);
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 16);
                    values[idx++] = (byte) (response.propertyAtoms[i].value >> 8);
                    values[idx++] = (byte) (response.propertyAtoms[i].value);
                }
            }
            // The bytes are written in one put only after the whole array has been filled in the
            // buffer's byte order.
            buffer.put(values);
        }
        else {
            // Short lists go through putCARD32asInt, which applies the buffer's own byte order.
            for (int i = 0; i < response.propertyAtoms.length; i++) {
                buffer.putCARD32asInt(response.propertyAtoms[i].value);
            }
        }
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
    public static RRListOutputPropertiesReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // nAtoms CARD16
        int nAtoms = buffer.decodeCARD16();

        // propertyAtoms LISTofATOM
        RawATOM[] propertyAtoms = new RawATOM[nAtoms];
        // The compressed form has no padding. Each atom is decoded against the int cache held in
        // clientCache.responseCache under this key, with the same arguments that encode uses.
        for (int i = 0; i < propertyAtoms.length; i++) {
            int value = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache(
                    "RawRRListOutputPropertiesReply.propertyAtoms.value",
                    0, 7), 32, 7);
            propertyAtoms[i] = new RawATOM(value);
        }

        // The compressed form carries neither client index nor sequence number, so both come from
        // the caches passed in.
        RawRRListOutputPropertiesReply response = new RawRRListOutputPropertiesReply(clientCache.index, requestCache.sequenceNumber, nAtoms, propertyAtoms);

        return new RRListOutputPropertiesReplyEnvelope(response, serverIndex);
    }

    /**
     * Encodes the specified message to the specified buffer in its compressed format
     *
     * @param response the message to encode
     * @param clientCache the cache entry for the associated client
     * @param requestCache the cache entry for the associated request
     * @param buffer the buffer to encode to
     */
    public static void encode(RawRRListOutputPropertiesReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {

        // nAtoms CARD16
        buffer.encodeCARD16(response.nAtoms);

        // propertyAtoms LISTofATOM
        for (int i = 0; i < response.propertyAtoms.length; i++) {
            // The key and arguments must match decode exactly, or the two sides read from
            // different cache state. decode sizes the list from nAtoms, so nAtoms must equal the
            // number of atoms encoded here.
            buffer.encodeCARD32asInt(response.propertyAtoms[i].value, clientCache.responseCache.getIntCache(
                    "RawRRListOutputPropertiesReply.propertyAtoms.value",
                    0, 7), 32, 7);
        }

    }

    /**
     * Creates an envelope for the specified values
     *
     * @param response    the message contained by the envelope
     * @param serverIndex the index of the target server
     */
    public RRListOutputPropertiesReplyEnvelope(RawRRListOutputPropertiesReply response, int serverIndex) {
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
        // The first 8 bytes of the reply are not written by writeBody, so only the rest is
        // reserved. For example, 3 atoms give 44 - 8 = 36 bytes: 24 fixed bytes plus 12 bytes of
        // atoms.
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
