/*
 * Converts a RENDER SetPictureFilter request between a raw request object, the plain wire bytes, a
 * compressed stream and a copy retargeted for replay. The request carries a picture id, a name
 * length, the name bytes padded to a 4-byte boundary, and a list of 32-bit filter values. readBody
 * and decode both take the filter count from the request length after the fixed words and the name
 * words are removed. As a result, nameLen must equal nameBytes.length, because getSize sizes the
 * name from the array while readers trust nameLen. encode and decode must visit the fields in the
 * same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureFilterRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Sets the filter name bytes and the filter parameters of a picture.
 * The name is a list of bytes, not a null terminated string.
 */

public final class RenderSetPictureFilterRequestEnvelope extends XRequestEnvelope<RawRenderSetPictureFilterRequest> {

    /**
     * Counts 12 fixed bytes (4 request header, 4 picture, 2 nameLen, 2 pad), the name bytes and
     * their padding, and 4 bytes per filter value.
     */
    public static int getSize (final RawRenderSetPictureFilterRequest request) {
        int sz = 12;

        sz += 1*request.nameBytes.length;
        sz += XByteBuffer.pad(request.nameBytes.length);
        sz += 4*request.filterData.length;
        
        return sz;
    }

    /**
     * nameLen is passed separately from nameBytes, and nothing here checks that the two agree.
     */
    public static RenderSetPictureFilterRequestEnvelope create (
                   final int clientIndex,
                   final long sequenceNumber,
                   final RawPICTURE picture,
                   final int nameLen,
                   final byte[] nameBytes,
                   final RawFIXED[] filterData) {

        final RawRenderSetPictureFilterRequest request = 
                  new RawRenderSetPictureFilterRequest (clientIndex,
                                                        sequenceNumber,
                                                        picture,
                                                        nameLen,
                                                        nameBytes,
                                                        filterData);

        return new RenderSetPictureFilterRequestEnvelope (request);
    }

    /**
     * Reads the body after the 4-byte header; length is the whole request in 4-byte words.
     */
    public static RenderSetPictureFilterRequestEnvelope readBody (
                                 final int clientIndex,
                                 final long sequenceNumber,
                                 final int length, 
                                 final XByteBuffer buffer) throws ErrorException {

        final int picture_value = buffer.getCARD32asInt();
        final RawPICTURE picture = new RawPICTURE (picture_value);
        // The 16-bit name length is followed by 2 pad bytes that are skipped.
        final int nameLen = buffer.getCARD16();
        buffer.skipPAD8(2);
        // The array is sized from the wire value, so it holds 0 to 65535 bytes.
        final byte[] nameBytes = new byte[nameLen];
        buffer.getLISTofINT8 (nameBytes, true);
        // The name takes (nameLen + 3) >> 2 words; with length 7 and nameLen 5, that is 2 words,
        // leaving 7 - 3 - 2 = 2 filter values, and a negative result becomes 0.
        final int filterData_len = Math.max(length - 3 - (nameLen + 3 >> 2), 0);
        final RawFIXED[] filterData = new RawFIXED[filterData_len];

        // Larger lists are read in one block and decoded by hand
        if (filterData.length >= 21) {
            int pos = 0;
            byte[] local_raw = new byte[1*4*filterData.length];
            buffer.get (local_raw);
            if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
                for (int i=0; i<filterData.length; i++){
                    // Assembles the value low byte first; the int keeps its sign, so bytes FF FF
                    // FF FF give -1.
                    final int filterData_value = local_raw[pos++] & 0xFF | (local_raw[pos++] & 0xFF) << 8 | (local_raw[pos++] & 0xFF) << 16 | (local_raw[pos++] & 0xFF) << 24;
                    filterData[i] = new RawFIXED(filterData_value);
                }
            } else {
                 for (int i=0; i<filterData.length; i++){
                        // Big-endian order puts the high byte first.
                        final int filterData_value = (local_raw[pos++] & 0xFF) << 24 | (local_raw[pos++] & 0xFF) << 16 | (local_raw[pos++] & 0xFF) << 8 | (local_raw[pos++] & 0xFF);
                        filterData[i] = new RawFIXED(filterData_value);
                 }
            }
        } else {
            // For short lists, each value is read with getINT32.
            for (int i=0; i<filterData.length; i++) {
                final int filterData_value = buffer.getINT32();
                filterData[i] = new RawFIXED(filterData_value);
            }
        }

        final RawRenderSetPictureFilterRequest request = new RawRenderSetPictureFilterRequest (clientIndex, sequenceNumber, picture, nameLen, nameBytes, filterData);
        return new RenderSetPictureFilterRequestEnvelope (request);
    }

    /**
     * Writes the fields in readBody's order; nameLen must match nameBytes.length, or a reader's
     * word count for the name goes wrong.
     */
    public static void writeBody (final RawRenderSetPictureFilterRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.picture.value);
        buffer.putCARD16(request.nameLen);
        buffer.putPAD8(2);
        buffer.putLISTofINT8(request.nameBytes, true);
        // Larger lists are encoded by hand and written in one block
        if (request.filterData.length >= 21){
            int pos = 0;
            byte[] local_raw = new byte[1*4*request.filterData.length];
            if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)){
                for (int i=0; i<request.filterData.length; i++){
                    // The byte casts keep 8 bits each, so 0x12345678 is stored as 78 56 34 12.
                    local_raw[pos++] = (byte) (request.filterData[i].value);
                    local_raw[pos++] = (byte) (request.filterData[i].value >> 8);
                    local_raw[pos++] = (byte) (request.filterData[i].value >> 16);
                    local_raw[pos++] = (byte) (request.filterData[i].value >> 24);
                }
            } else {
                for (int i=0; i<request.filterData.length; i++) {
                  // Big-endian layout stores 0x12345678 as 12 34 56 78.
                  local_raw[pos++] = (byte) (request.filterData[i].value >> 24);
                  local_raw[pos++] = (byte) (request.filterData[i].value >> 16);
                  local_raw[pos++] = (byte) (request.filterData[i].value >> 8);
                  local_raw[pos++] = (byte) (request.filterData[i].value);
                }
            }
            // One put writes every filter value at once.
            buffer.put (local_raw);
        } else {
            for (int i=0; i<request.filterData.length; i++) {
                buffer.putINT32(request.filterData[i].value);
            }
        }
    }

    /**
     * Reads the compressed fields in encode's order, then rebuilds the request with the client
     * index from clientCache.
     */
    public static RenderSetPictureFilterRequestEnvelope decode (
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {

        final int length = buffer.decodeLength();
        final int picture_value_b0pad3 = buffer.readLowOrderNBits (1);
        final RawPICTURE picture;
        final int picture_value;

        // The flag bit chooses between a 32-bit id and a 29-bit id, as encode wrote it.
        if (picture_value_b0pad3 == 1) {
            picture_value = buffer.decodeCARD32asInt (32);
        } else {
            picture_value = buffer.decodeCARD32asInt (29);
        }

        picture = new RawPICTURE(picture_value);
        final int nameLen = buffer.decodeCARD16();
        // The name is read as exactly nameLen bytes.
        final byte[] nameBytes = buffer.decodeLISTofINT8(nameLen);
        // Uses the same word arithmetic as readBody, so both paths agree on the filter count.
        final int filterData_len = Math.max(length - 3 - (nameLen + 3 >> 2), 0);
        final RawFIXED[] filterData = new RawFIXED[filterData_len];

        // Filter values are decoded as plain 32-bit ints, without value caches.
        for (int i=0; i<filterData.length; i++) {
            final int filterData_value = buffer.decodeINT32();
            filterData[i] = new RawFIXED(filterData_value);
        }

        final RawRenderSetPictureFilterRequest request = new RawRenderSetPictureFilterRequest (clientCache.index, sequenceNumber, picture, nameLen, nameBytes, filterData);
        return new RenderSetPictureFilterRequestEnvelope (request);
    }

    /**
     * Writes the compressed form: the length in words, the picture id with its width flag, the
     * name, then the filter values.
     */
    public static void encode (
           final RawRenderSetPictureFilterRequest request,
           final ForwarderClientState clientCache,
           final SequenceNumberQueueEntry requestCache,
           final XEncodeBuffer buffer) {
        // The length is given in 4-byte words, taken from the padded wire size.
        int length = getSize(request) >> 2;

        buffer.encodeLength(length);
        // One flag bit selects a 32-bit or a 29-bit picture id
        if ((request.picture.value & 0xe0000000) != 0) {
            // Any of the top three bits set forces the full 32-bit id.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt (request.picture.value, 32);
        } else {
              // With the top three bits clear, the id fits in 29 bits.
              buffer.writeLowOrderNBits(0, 1);
              buffer.encodeCARD32asInt (request.picture.value, 29);
        };

        // nameLen goes before the bytes, because decode needs it to know how many bytes to read.
        buffer.encodeCARD16(request.nameLen);
        buffer.encodeLISTofINT8(request.nameBytes);
        for (int i=0; i<request.filterData.length; i++) {
            buffer.encodeINT32(request.filterData[i].value);
        }
    }

    public RenderSetPictureFilterRequestEnvelope (final RawRenderSetPictureFilterRequest request) {
        super (request);
    }

    @Override
     public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody (final OutputBuffer<XByteBuffer> outputBuffer) {
        // The body leaves out the 4-byte header that getSize counts.
        final int bodySize = getSize(request) - 4;
        final XByteBuffer buffer = outputBuffer.need(bodySize);
        writeBody (request, buffer);
    }

    @Override
    public void encode (final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    /**
     * Links the RENDER major opcode and the SetPictureFilter minor opcode to this envelope, and
     * routes the factory calls to the static methods.
     */
    public static final IRequestFactory<RawRenderSetPictureFilterRequest> factory = new IRequestFactory<RawRenderSetPictureFilterRequest>() {
        @Override
        public boolean isSynchronous() {
            return false;
        }
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        @Override
        public OpCode getMajorOpCode () {
            return OpCode.RENDER;
        }
        @Override
        public Enum getMinorOpCode () {
            return RenderOpCode.SetPictureFilter;
        }
        @Override
        public RenderSetPictureFilterRequestEnvelope create (
                final RawRenderSetPictureFilterRequest r) {
            return new RenderSetPictureFilterRequestEnvelope (r);
        }

        @Override
        public RenderSetPictureFilterRequestEnvelope readBody (
                           final int clientIndex,
                           final long sequence,
                           byte data,
                           final int length,
                           final XByteBuffer buffer) throws ErrorException {

            // The data byte is not used by this request.
            return RenderSetPictureFilterRequestEnvelope.readBody (clientIndex, sequence, length, buffer);
        }

        @Override
        public RenderSetPictureFilterRequestEnvelope decode (
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {

            return RenderSetPictureFilterRequestEnvelope.decode (sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRenderSetPictureFilterRequest translate(
                final RawRenderSetPictureFilterRequest origRequest,
                final ITranslator translator) {
            // Only the picture XID is mapped; the name and the filter values pass through
            // unchanged, with the client index and the sequence number taken from the translator.
            final int orig_picture_value = origRequest.picture.value;
            final int xlate_picture_value = translator.translateXID(orig_picture_value);
            final RawPICTURE picture = new RawPICTURE(xlate_picture_value);

            final RawRenderSetPictureFilterRequest newRequest =
                   new RawRenderSetPictureFilterRequest (translator.getClientIndex(),
                                                         translator.getSequenceNumber(),
                                                         picture,
                                                         origRequest.nameLen,
                                                         origRequest.nameBytes,
                                                         origRequest.filterData);

            return newRequest;
        }
    };
}
