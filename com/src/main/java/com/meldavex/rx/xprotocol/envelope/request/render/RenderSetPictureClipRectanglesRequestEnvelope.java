/*
 * Converts a RENDER SetPictureClipRectangles request between four forms: a raw request object, the
 * plain wire bytes (readBody/writeBody), a compressed stream (decode/encode) and a copy retargeted
 * for replay (the factory's translate). getSize gives the wire size: 12 fixed bytes plus 8 bytes
 * per rectangle. Both readBody and decode take the rectangle count from the request length in
 * 4-byte words, so that length must count the whole request. encode and decode must visit the
 * fields in the same order and use the same per-client value caches, or the two sides fall out of
 * step. The static factory links the opcodes to these methods.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Defines the source clip mask for pict. clipXOrigin and clipYOrigin set the origin of the
 * clip mask; the mask is given as a list of rectangles.
 */

public final class RenderSetPictureClipRectanglesRequestEnvelope
        extends XRequestEnvelope<RawRenderSetPictureClipRectanglesRequest> {

    /**
     * Counts 12 fixed bytes (4 request header, 4 picture, 2 and 2 for the origins) and 8 per
     * rectangle; for example, 3 rectangles give 12 + 24 = 36 bytes, or 9 words.
     */
    public static int getSize (final RawRenderSetPictureClipRectanglesRequest request) {
        int sz = 12;

        sz += 4*2*request.rectangles.length;

        return sz;
    }

    /**
     * Wraps the given fields in a raw request without checking them, so the caller must pass a
     * non-null picture and rectangle array.
     */
    public static RenderSetPictureClipRectanglesRequestEnvelope create (
                   final int clientIndex,
                   final long sequenceNumber,
                   final RawPICTURE picture,
                   final short clipXOrigin,
                   final short clipYOrigin,
                   final RawRECTANGLE[] rectangles) {

        final RawRenderSetPictureClipRectanglesRequest request =
                  new RawRenderSetPictureClipRectanglesRequest (clientIndex,
                                                                sequenceNumber,
                                                                picture,
                                                                clipXOrigin,
                                                                clipYOrigin,
                                                                rectangles);

        return new RenderSetPictureClipRectanglesRequestEnvelope (request);
    }

    /**
     * Reads the body that follows the 4-byte request header; length is the whole request in 4-byte
     * words, and the fields are read in wire order.
     */
    public static RenderSetPictureClipRectanglesRequestEnvelope readBody (
                                 final int clientIndex,
                                 final long sequenceNumber,
                                 final int length,
                                 final XByteBuffer buffer) throws ErrorException {

        final int picture_value = buffer.getCARD32asInt();
        final RawPICTURE picture = new RawPICTURE (picture_value);
        final short clipXOrigin = buffer.getINT16();
        final short clipYOrigin = buffer.getINT16();
        // Three words are fixed and each rectangle takes two, so length 9 gives (9 - 3) >> 1 = 3
        // rectangles; a leftover odd word is dropped, and a length under 3 gives an empty list
        // through the max.
        final int rectangles_len = Math.max(((length - 3) >> 1), 0);
        final RawRECTANGLE[] rectangles = new RawRECTANGLE[rectangles_len];

        // Larger lists are read in one block and decoded by hand
        if (rectangles.length >= 3*2) {
            int pos = 0;
            byte[] local_raw = new byte[4*2*rectangles.length];
            buffer.get (local_raw);

            // The hand decoding follows the buffer's byte order, so it matches what getINT16 and
            // getCARD16 would return on the same bytes.
            if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
                for (int i=0; i < rectangles.length; i++) {
                    // Java evaluates operands from left to right, so the first pos++ reads the low
                    // byte; the short cast makes x and y signed, while width and height stay
                    // unsigned, so bytes FE FF give -2 for x but 65534 for width.
                    final short rectangles_x = (short)(local_raw[pos++] & 0xFF | (local_raw[pos++] & 0xFF) << 8);
                    final short rectangles_y = (short)(local_raw[pos++] & 0xFF | (local_raw[pos++] & 0xFF) << 8);
                    final int rectangles_width = local_raw[pos++] & 0xFF | (local_raw[pos++] & 0xFF) << 8;
                    final int rectangles_height = local_raw[pos++] & 0xFF | (local_raw[pos++] & 0xFF) << 8;

                    rectangles[i] = new RawRECTANGLE (rectangles_x, rectangles_y, rectangles_width, rectangles_height);
                }
            } else {
                for (int i=0; i<rectangles.length; i++) {
                    // Big-endian order puts the high byte first, so here the first byte read is
                    // shifted left by 8.
                    final short rectangles_x = (short) ((local_raw[pos++] & 0xFF) << 8 | local_raw[pos++] & 0xFF);
                    final short rectangles_y = (short) ((local_raw[pos++] & 0xFF) << 8 | local_raw[pos++] & 0xFF);
                    final int rectangles_width = (local_raw[pos++] & 0xFF) << 8 | local_raw[pos++] & 0xFF;
                    final int rectangles_height = (local_raw[pos++] & 0xFF) << 8 | local_raw[pos++] & 0xFF;

                    rectangles[i] = new RawRECTANGLE (rectangles_x, rectangles_y, rectangles_width, rectangles_height);
                }
            }
        } else {
            // For short lists, each field is read through the buffer's own typed getters.
            for (int i=0; i<rectangles.length; i++) {
                final short rectangles_x = buffer.getINT16();
                final short rectangles_y = buffer.getINT16();
                final int rectangles_width = buffer.getCARD16();
                final int rectangles_height = buffer.getCARD16();

                rectangles[i] = new RawRECTANGLE (rectangles_x, rectangles_y, rectangles_width, rectangles_height);
            }
        }

        final RawRenderSetPictureClipRectanglesRequest request = new RawRenderSetPictureClipRectanglesRequest (clientIndex, sequenceNumber, picture, clipXOrigin, clipYOrigin, rectangles);
        return new RenderSetPictureClipRectanglesRequestEnvelope (request);
    }

    /**
     * Writes the body in the same order readBody reads it; the buffer must have room for
     * getSize(request) - 4 bytes.
     */
    public static void writeBody (final RawRenderSetPictureClipRectanglesRequest request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.picture.value);
        buffer.putINT16(request.clipXOrigin);
        buffer.putINT16(request.clipYOrigin);

        // Larger lists are encoded by hand and written in one block
        if (request.rectangles.length >= 3*2) {
            int pos = 0;
            // Holds 8 bytes per rectangle, filled in the buffer's byte order.
            byte[] local_raw = new byte[4*2*request.rectangles.length];

            if (buffer.order().equals(ByteOrder.LITTLE_ENDIAN)) {
                for (int i=0; i < request.rectangles.length; i++) {
                    // The byte cast keeps the low 8 bits, so x = -2 is stored as FE then FF.
                    local_raw[pos++] = (byte)(request.rectangles[i].x);
                    local_raw[pos++] = (byte)(request.rectangles[i].x >> 8);
                    local_raw[pos++] = (byte)(request.rectangles[i].y);
                    local_raw[pos++] = (byte)(request.rectangles[i].y >> 8);

                    local_raw[pos++] = (byte) request.rectangles[i].width;
                    local_raw[pos++] = (byte) (request.rectangles[i].width >> 8);
                    local_raw[pos++] = (byte) request.rectangles[i].height;
                    local_raw[pos++] = (byte) (request.rectangles[i].height >> 8);
                }
            } else {
                for (int i=0; i<request.rectangles.length; i++){
                    // Big-endian layout puts each value's high byte first.
                    local_raw[pos++] = (byte) (request.rectangles[i].x >> 8);
                    local_raw[pos++] = (byte)(request.rectangles[i].x);
                    local_raw[pos++] = (byte) (request.rectangles[i].y >> 8);
                    local_raw[pos++] = (byte)(request.rectangles[i].y);

                    local_raw[pos++] = (byte) (request.rectangles[i].width >> 8);
                    local_raw[pos++] = (byte) request.rectangles[i].width;
                    local_raw[pos++] = (byte) (request.rectangles[i].height >> 8);
                    local_raw[pos++] = (byte) request.rectangles[i].height;

                }

            }
            // One put writes every rectangle at once.
            buffer.put(local_raw);
        } else {
            for (int i=0; i<request.rectangles.length; i++) {
                buffer.putINT16(request.rectangles[i].x);
                buffer.putINT16(request.rectangles[i].y);
                buffer.putCARD16(request.rectangles[i].width);
                buffer.putCARD16(request.rectangles[i].height);
            }
        }
    }

    /**
     * Reads the compressed form in the exact order encode writes it; the decoded length is the
     * same word count that readBody gets, so the rectangle count formula is the same.
     */
    public static RenderSetPictureClipRectanglesRequestEnvelope decode (
            final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {

        final int length = buffer.decodeLength();
        final int picture_value;
        // A set flag bit means the next field is a full 32-bit id; a clear bit means it is a
        // 29-bit id.
        final int picture_value_b0pad3 = buffer.readLowOrderNBits (1);

        if (picture_value_b0pad3 == 1) {
            picture_value = buffer.decodeCARD32asInt (32);
        } else {
            picture_value = buffer.decodeCARD32asInt (29);
        }

        final RawPICTURE picture = new RawPICTURE (picture_value);
        final short clipXOrigin = buffer.decodeINT16();
        final short clipYOrigin = buffer.decodeINT16();
        final int rectangles_len = Math.max(((length - 3) >> 1), 0);
        final RawRECTANGLE[] rectangles = new RawRECTANGLE[rectangles_len];
        for (int i=0; i<rectangles.length; i++) {
            // Each rectangle field has its own cache, looked up by name in the client's request
            // cache; the names and the order here must match encode so that both sides update the
            // same caches in the same way.
            final short rectangles_x = buffer.decodeINT16 (clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.x", 8), 16);
            final short rectangles_y = buffer.decodeINT16 (clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.y", 8), 16);
            final int rectangles_width = buffer.decodeCARD16 (clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.width", 8), 16);
            final int rectangles_height = buffer.decodeCARD16 (clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.height", 8), 16);
            rectangles[i] = new RawRECTANGLE (rectangles_x, rectangles_y, rectangles_width, rectangles_height);
        }

        // The client index comes from clientCache.index; no index is passed in.
        final RawRenderSetPictureClipRectanglesRequest request = new RawRenderSetPictureClipRectanglesRequest(clientCache.index, sequenceNumber, picture, clipXOrigin, clipYOrigin, rectangles);
        return new RenderSetPictureClipRectanglesRequestEnvelope(request);
    }

    /**
     * Writes the compressed form: the length in words, the picture id, the origins, then each
     * rectangle through the per-field caches.
     */
    public static void encode (
           final RawRenderSetPictureClipRectanglesRequest request,
           final ForwarderClientState clientCache,
           final SequenceNumberQueueEntry requestCache,
           final XEncodeBuffer buffer) {
        // getSize is always 12 + 8n, a multiple of 4, so the shift loses nothing; 3 rectangles
        // give 36 >> 2 = 9.
        int length = getSize(request) >> 2;

        buffer.encodeLength(length);
        // One flag bit selects a 32-bit or a 29-bit picture id
        if ((request.picture.value & 0xe0000000) != 0) {
            // Any of the top three bits set needs all 32 bits; for example, 0x20000000 takes this
            // branch.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt (request.picture.value, 32);
        } else {
              // With the top three bits clear, as in 0x1FFFFFFF, the id fits in 29 bits.
              buffer.writeLowOrderNBits(0, 1);
              buffer.encodeCARD32asInt (request.picture.value, 29);
        };

        buffer.encodeINT16(request.clipXOrigin);
        buffer.encodeINT16(request.clipYOrigin);
        // The cache names and the order must stay the same as in decode.
        for (int i=0; i<request.rectangles.length; i++) {
            buffer.encodeINT16 (request.rectangles[i].x, clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.x", 8), 16);
            buffer.encodeINT16 (request.rectangles[i].y, clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.y", 8), 16);
            buffer.encodeCARD16 (request.rectangles[i].width, clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.width", 8), 16);
            buffer.encodeCARD16 (request.rectangles[i].height, clientCache.requestCache.getShortCache("RawRenderSetPictureClipRectanglesRequest.rectangles.height", 8), 16);
        }
    }

    public RenderSetPictureClipRectanglesRequestEnvelope (final RawRenderSetPictureClipRectanglesRequest request) {
        super (request);
    }

    @Override
     public int getSize() {
        // Returns the full request size, including the 4-byte header.
        return getSize(request);
    }

    @Override
    public void writeBody (final OutputBuffer<XByteBuffer> outputBuffer) {
        // The body leaves out the 4-byte header that getSize counts, so a request with 3
        // rectangles asks for 32 bytes.
        final int bodySize = getSize(request) - 4;
        final XByteBuffer buffer = outputBuffer.need(bodySize);
        writeBody (request, buffer);
    }

    @Override
    public void encode (final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }

    /**
     * Links the RENDER major opcode and the SetPictureClipRectangles minor opcode to this
     * envelope; reads, decodes and translations go to the static methods above.
     */
    public static final IRequestFactory<RawRenderSetPictureClipRectanglesRequest> factory = new IRequestFactory<RawRenderSetPictureClipRectanglesRequest>() {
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
            return RenderOpCode.SetPictureClipRectangles;
        }
        @Override
        public RenderSetPictureClipRectanglesRequestEnvelope create (
                final RawRenderSetPictureClipRectanglesRequest r) {
            return new RenderSetPictureClipRectanglesRequestEnvelope (r);
        }

        @Override
        public RenderSetPictureClipRectanglesRequestEnvelope readBody (
                           final int clientIndex,
                           final long sequence,
                           byte data,
                           final int length,
                           final XByteBuffer buffer) throws ErrorException {

            // The data byte is not used; only the length and the body are passed on.
            return RenderSetPictureClipRectanglesRequestEnvelope.readBody (clientIndex, sequence, length, buffer);
        }

        @Override
        public RenderSetPictureClipRectanglesRequestEnvelope decode (
                final long sequenceNumber,
                final SequenceNumberQueueEntry requestCache,
                final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {

            return RenderSetPictureClipRectanglesRequestEnvelope.decode (sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRenderSetPictureClipRectanglesRequest translate(
                final RawRenderSetPictureClipRectanglesRequest origRequest,
                final ITranslator translator) {
            // Only the picture XID is mapped through the translator; the origins and the
            // rectangles pass through unchanged.
            final int orig_picture_value = origRequest.picture.value;
            final int xlate_picture_value = translator.translateXID(orig_picture_value);
            final RawPICTURE picture = new RawPICTURE(xlate_picture_value);

            // The client index and the sequence number come from the translator, not from the
            // original request.
            final RawRenderSetPictureClipRectanglesRequest newRequest =
                   new RawRenderSetPictureClipRectanglesRequest (translator.getClientIndex(),
                                                                 translator.getSequenceNumber(),
                                                                 picture,
                                                                 origRequest.clipXOrigin,
                                                                 origRequest.clipYOrigin,
                                                                 origRequest.rectangles);

            return newRequest;
        }
    };
}
