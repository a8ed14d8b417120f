/*
 * Reads, writes, compresses and decompresses the RENDER AddGlyphs request. Its body is a glyph set
 * id, a glyph count, that many 32-bit glyph ids, that many 12-byte glyph info records and trailing
 * image bytes. readBody and writeBody handle the plain wire form through XByteBuffer in that
 * buffer's byte order. decode and encode handle the compressed form through XDecodeBuffer and
 * XEncodeBuffer, and decode must read fields in exactly the order encode writes them. The shared
 * factory exposes these static methods plus a translate step, and each envelope instance wraps one
 * RawRenderAddGlyphsRequest and forwards getSize, writeBody and encode to the static versions.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPH;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawGLYPHSET;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderAddGlyphsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class RenderAddGlyphsRequestEnvelope extends XRequestEnvelope<RawRenderAddGlyphsRequest> {

    /**
     * Byte size of the whole request: 12 for the 4-byte header, glyphset and nGlyphs, then 4 per
     * glyph id, 12 per glyph info, and data padded to a multiple of 4. Example: 2 ids, 2 infos and
     * 5 data bytes give 12+8+24+5+3 = 52 bytes, which encode sends as a length of 13 words.
     */
    public static int getSize(RawRenderAddGlyphsRequest r) {
        return (12 + (4 * r.glyphIDs.length) + (12 * r.glyphInfos.length) + r.data.length + XByteBuffer.pad(r.data.length));
    }

    /**
     * Builds a request from the given fields as they are; nGlyphs is not checked against the
     * lengths of glyphIDs or glyphInfos.
     */
    public static RenderAddGlyphsRequestEnvelope create(int client_index, long sequence_number, RawGLYPHSET glyphset, int nGlyphs, RawGLYPH[] glyphIDs, RawGLYPHINFO[] glyphInfos, byte[] data) {
        RawRenderAddGlyphsRequest rawreq = new RawRenderAddGlyphsRequest (client_index, sequence_number, glyphset, nGlyphs, glyphIDs, glyphInfos, data);
        return new RenderAddGlyphsRequestEnvelope(rawreq);
    }

    /**
     * size is the request length in 4-byte words including the header, as the data length
     * calculation below shows. Reading starts at the glyphset field, after the header.
     */
    public static RenderAddGlyphsRequestEnvelope readBody(int client_index, long sequence_number, int size, XByteBuffer buffer) throws ErrorException {
        // glyphset: GLYPHSET
        int glyphset_value = buffer.getCARD32asInt(); // glyphset: RESOURCE
        RawGLYPHSET glyphset = new RawGLYPHSET(glyphset_value);
        // nGlyphs: CARD32
        int nGlyphs = buffer.getCARD32asInt(); // nGlyphs: CARD32

        // glyphIDs: LISTofGLYPH
        RawGLYPH[] glyphIDs = new RawGLYPH[(int)Math.min(0xffffffffL & (long)nGlyphs, 1 + (long)size)];
        // The array length is nGlyphs read as unsigned but capped at size+1, so a huge count
        // cannot allocate more entries than the request has words; for example, nGlyphs 0xFFFFFFFF
        // with size 13 allocates 14. With 21 or more ids, all 4*n bytes are fetched with one get
        // and assembled here; fewer ids are read one CARD32 at a time, and both paths give the
        // same values.
        if (glyphIDs.length >= 21) {
            int i = 0;
            byte[] bytes = new byte[(4 * glyphIDs.length)];
            buffer.get(bytes);
            int value;
            // Bytes are combined by the buffer's byte order, so 01 02 03 04 becomes 0x04030201
            // when little-endian and 0x01020304 otherwise.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int n=0; n<glyphIDs.length; n++) {
                    value = ((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8) | ((bytes[i++] & 255) << 16) | ((bytes[i++] & 255) << 24);
                    glyphIDs[n] = new RawGLYPH(value);
                }
            } else {
                for (int n=0; n<glyphIDs.length; n++) {
                    value = ((bytes[i++] & 255) << 24) | ((bytes[i++] & 255) << 16) | ((bytes[i++] & 255) << 8) | ((bytes[i++] & 255));
                    glyphIDs[n] = new RawGLYPH(value);
                }
            }
        } else {
            for (int i=0; i<glyphIDs.length; i++) {
                int value = buffer.getCARD32asInt(); // glyphIDs: LISTofGLYPH
                glyphIDs[i] = new RawGLYPH(value);
            }
        }

        // glyphInfos: LISTofGLYPHINFO
        RawGLYPHINFO[] glyphInfos = new RawGLYPHINFO[(int)Math.min(0xffffffffL & (long)nGlyphs, 1 + (long)size / 3)];
        // Each glyph info takes 12 bytes, or 3 words, so the cap is size/3 + 1. From 4 infos (48
        // bytes) up, the bulk path reads them all with one get.
        if (glyphInfos.length >= 4) {
            int i = 0;
            byte[] bytes = new byte[(12 * glyphInfos.length)];
            buffer.get(bytes);
            int width, height;
            short x, y, offsetX, offsetY;
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int n=0; n<glyphInfos.length; n++) {
                    // width and height stay unsigned in an int (0 to 65535), while x, y and the
                    // offsets are cast to short, so the bytes FF FF become -1.
                    width = ((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8);
                    height = ((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8);
                    x = (short)(((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8));
                    y = (short)(((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8));
                    offsetX = (short)(((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8));
                    offsetY = (short)(((bytes[i++] & 255)) | ((bytes[i++] & 255) << 8));
                    glyphInfos[n] = new RawGLYPHINFO(width, height, x, y, offsetX, offsetY);
                }
            } else {
                for (int n=0; n<glyphInfos.length; n++) {
                    width = ((bytes[i++] & 255) << 8) | ((bytes[i++] & 255));
                    height = ((bytes[i++] & 255) << 8) | ((bytes[i++] & 255));
                    x = (short)(((bytes[i++] & 255) << 8) | ((bytes[i++] & 255)));
                    y = (short)(((bytes[i++] & 255) << 8) | ((bytes[i++] & 255)));
                    offsetX = (short)(((bytes[i++] & 255) << 8) | ((bytes[i++] & 255)));
                    offsetY = (short)(((bytes[i++] & 255) << 8) | ((bytes[i++] & 255)));
                    glyphInfos[n] = new RawGLYPHINFO(width, height, x, y, offsetX, offsetY);
                }
            }
        } else {
            for (int i=0; i<glyphInfos.length; i++) {
                int width = buffer.getCARD16(); // width: CARD16
                int height = buffer.getCARD16(); // height: CARD16
                short x = buffer.getINT16(); // x: INT16
                short y = buffer.getINT16(); // y: INT16
                short offsetX = buffer.getINT16(); // offsetX: INT16
                short offsetY = buffer.getINT16(); // offsetY: INT16
                glyphInfos[i] = new RawGLYPHINFO(width, height, x, y, offsetX, offsetY);
            }
        }

        // data: LISTofINT8
	int rem = (size << 2) - 12;
	// The data length is what is left after the 12 fixed bytes and 16 bytes per glyph (4 for the
	// id and 12 for the info). It is computed from nGlyphs itself, not from the capped array
	// lengths. Example: size 13 and nGlyphs 2 give 52-12-32 = 8 bytes, so trailing padding is
	// included and the length is always a multiple of 4.
	rem -= nGlyphs * 16;

        // The data array is sized to the remaining byte count, so reading it consumes the rest of
        // the request body.
        byte[] data = new byte[rem];
        buffer.getLISTofINT8(data, true); // data: LISTofINT8

        RawRenderAddGlyphsRequest rawreq = new RawRenderAddGlyphsRequest (client_index, sequence_number, glyphset, nGlyphs, glyphIDs, glyphInfos, data);
        return new RenderAddGlyphsRequestEnvelope(rawreq);
    }

    /**
     * Mirrors readBody, writing from glyphset onward in the buffer's byte order. The buffer needs
     * room for getSize-4 bytes, which the instance writeBody reserves before calling this.
     */
    public static void writeBody(RawRenderAddGlyphsRequest r, XByteBuffer buffer) {
        // glyphset: GLYPHSET

        buffer.putCARD32asInt(r.glyphset.value); // glyphset: RESOURCE
        // nGlyphs: CARD32
        buffer.putCARD32asInt(r.nGlyphs); // nGlyphs: CARD32

        // glyphIDs: LISTofGLYPH
        if (r.glyphIDs.length >= 21) {
            // Uses the same 21-id threshold as readBody: ids are packed into one byte array and
            // written with a single put. The (byte) cast keeps only the low 8 bits of each shift,
            // so 0x01020304 goes out as 04 03 02 01 when little-endian.
            int i = 0;
            byte[] bytes = new byte[(4 * r.glyphIDs.length)];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int n=0; n<r.glyphIDs.length; n++) {
                    bytes[i++] = (byte)r.glyphIDs[n].value;
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 8);
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 16);
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 24);
                }
            } else {
                for (int n=0; n<r.glyphIDs.length; n++) {
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 24);
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 16);
                    bytes[i++] = (byte)(r.glyphIDs[n].value >> 8);
                    bytes[i++] = (byte)(r.glyphIDs[n].value);
                }
            }
            buffer.put(bytes);
        }
        else {
            // Below the threshold, each id goes through putCARD32asInt, which handles the byte
            // order itself.
            for (int i=0; i<r.glyphIDs.length; i++) {
                buffer.putCARD32asInt(r.glyphIDs[i].value); // glyphIDs: LISTofGLYPH
            }
        }

        // glyphInfos: LISTofGLYPHINFO
        if (r.glyphInfos.length >= 4) {
            // Each info is packed as 12 bytes in the order width, height, x, y, offsetX, offsetY,
            // two bytes each in the buffer's order. Only the low 16 bits of width and height are
            // written.
            int i = 0;
            byte[] bytes = new byte[(12 * r.glyphInfos.length)];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int n=0; n<r.glyphInfos.length; n++) {
                    bytes[i++] = (byte)r.glyphInfos[n].width;
                    bytes[i++] = (byte)(r.glyphInfos[n].width >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].height;
                    bytes[i++] = (byte)(r.glyphInfos[n].height >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].x;
                    bytes[i++] = (byte)(r.glyphInfos[n].x >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].y;
                    bytes[i++] = (byte)(r.glyphInfos[n].y >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].offsetX;
                    bytes[i++] = (byte)(r.glyphInfos[n].offsetX >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].offsetY;
                    bytes[i++] = (byte)(r.glyphInfos[n].offsetY >> 8);
                }
            } else {
                for (int n=0; n<r.glyphInfos.length; n++) {
                    bytes[i++] = (byte)(r.glyphInfos[n].width >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].width;
                    bytes[i++] = (byte)(r.glyphInfos[n].height >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].height;
                    bytes[i++] = (byte)(r.glyphInfos[n].x >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].x;
                    bytes[i++] = (byte)(r.glyphInfos[n].y >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].y;
                    bytes[i++] = (byte)(r.glyphInfos[n].offsetX >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].offsetX;
                    bytes[i++] = (byte)(r.glyphInfos[n].offsetY >> 8);
                    bytes[i++] = (byte)r.glyphInfos[n].offsetY;
                }
            }
            buffer.put(bytes);
        }
        else {
            for (int i=0; i<r.glyphInfos.length; i++) {
                buffer.putCARD16(r.glyphInfos[i].width); // width: CARD16
                buffer.putCARD16(r.glyphInfos[i].height); // height: CARD16
                buffer.putINT16(r.glyphInfos[i].x); // x: INT16
                buffer.putINT16(r.glyphInfos[i].y); // y: INT16
                buffer.putINT16(r.glyphInfos[i].offsetX); // offsetX: INT16
                buffer.putINT16(r.glyphInfos[i].offsetY); // offsetY: INT16
            }
        }

        // data: LISTofINT8
        buffer.putLISTofINT8(r.data, true); // data: LISTofINT8
    }

    // decoder

    public static RenderAddGlyphsRequestEnvelope decode(long sequence_number, SequenceNumberQueueEntry seqobj, ForwarderClientState clientcache, XDecodeBuffer buffer) {
        // major, request_length
        // major implied, known from factory
        int request_length = buffer.decodeLength(); // request_length: -required-
        // glyphset: GLYPHSET
        int glyphset_value;
        // A leading flag bit tells how many bits the glyphset id takes: 1 means a full 32 and 0
        // means 29, matching what encode writes. The flag must be read before the id.
        if (buffer.readLowOrderNBits(1) == 1) {
            glyphset_value = buffer.decodeCARD32asInt(32); // glyphset: RESOURCE
        } else {
            glyphset_value = buffer.decodeCARD32asInt(29); // glyphset: RESOURCE
        }
        RawGLYPHSET glyphset = new RawGLYPHSET(glyphset_value);
        // nGlyphs: CARD32
        int nGlyphs = buffer.decodeCARD32asInt(); // nGlyphs: CARD32

        // glyphIDs: LISTofGLYPH
        RawGLYPH[] glyphIDs = new RawGLYPH[(int)Math.min(0xffffffffL & (long)nGlyphs, 1 + (0xffffffffL & (long)request_length))];
        // Uses the same caps as readBody, with request_length treated as unsigned. All ids come
        // first, then all infos, which is the order encode writes them.
        for (int i=0; i<glyphIDs.length; i++) {
            int value = buffer.decodeCARD32asInt(); // glyphIDs: LISTofGLYPH
            glyphIDs[i] = new RawGLYPH(value);
        }

        // glyphInfos: LISTofGLYPHINFO
        RawGLYPHINFO[] glyphInfos = new RawGLYPHINFO[(int)Math.min(0xffffffffL & (long)nGlyphs, 1 + (0xffffffffL & (long)request_length) / 3)];
        for (int i=0; i<glyphInfos.length; i++) {
            int width = buffer.decodeCARD16(); // width: CARD16
            int height = buffer.decodeCARD16(); // height: CARD16
            short x = buffer.decodeINT16(); // x: INT16
            short y = buffer.decodeINT16(); // y: INT16
            short offsetX = buffer.decodeINT16(); // offsetX: INT16
            short offsetY = buffer.decodeINT16(); // offsetY: INT16
            glyphInfos[i] = new RawGLYPHINFO(width, height, x, y, offsetX, offsetY);
        }

        // data: LISTofINT8
	int rem = (request_length << 2) - 12;
	// Same remaining-bytes rule as readBody, so the decoded data includes the padding that getSize
	// counted into request_length.
	rem -= nGlyphs * 16;
        byte[] data = buffer.decodeLISTofINT8(rem);

        // The client index comes from clientcache rather than from a parameter.
        RawRenderAddGlyphsRequest rawreq = new RawRenderAddGlyphsRequest(clientcache.index, sequence_number, glyphset, nGlyphs, glyphIDs, glyphInfos, data);

        return new RenderAddGlyphsRequestEnvelope(rawreq);
    }

    // encoder

    public static void encode(RawRenderAddGlyphsRequest r, ForwarderClientState clientcache, SequenceNumberQueueEntry seqobj, XEncodeBuffer buffer) {
        // major, request_length
        int request_length = (getSize(r) >> 2);
        // major implied, known from factory
        buffer.encodeLength(request_length); // request_length: -required-
        // glyphset: GLYPHSET
        if ((r.glyphset.value & 0xe0000000) != 0) {
            // An id with any of its top 3 bits set (mask 0xe0000000) needs all 32 bits and is
            // flagged 1. For example, 0x00400001 fits in 29 bits and is sent with flag 0, while
            // 0x20000000 is sent with flag 1.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(r.glyphset.value, 32); // glyphset: RESOURCE
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(r.glyphset.value, 29); // glyphset: RESOURCE
        }
        // nGlyphs: CARD32
        buffer.encodeCARD32asInt(r.nGlyphs); // nGlyphs: CARD32

        // glyphIDs: LISTofGLYPH
        for (int i=0; i<r.glyphIDs.length; i++) {
            // Ids and infos are written by array length, but decode reads back as many as nGlyphs
            // allows, so each array must hold nGlyphs entries for the stream to line up.
            buffer.encodeCARD32asInt(r.glyphIDs[i].value); // glyphIDs: LISTofGLYPH
        }

        // glyphInfos: LISTofGLYPHINFO
        for (int i=0; i<r.glyphInfos.length; i++) {
            buffer.encodeCARD16(r.glyphInfos[i].width); // width: CARD16
            buffer.encodeCARD16(r.glyphInfos[i].height); // height: CARD16
            buffer.encodeINT16(r.glyphInfos[i].x); // x: INT16
            buffer.encodeINT16(r.glyphInfos[i].y); // y: INT16
            buffer.encodeINT16(r.glyphInfos[i].offsetX); // offsetX: INT16
            buffer.encodeINT16(r.glyphInfos[i].offsetY); // offsetY: INT16
        }

        // data: LISTofINT8
        buffer.encodeLISTofINT8(r.data); // data: LISTofINT8
    }

    /**
     * Handler that ties RENDER major opcode and AddGlyphs minor opcode to this class's static
     * readers and writers. It reports that the request carries a sequence number and is not
     * synchronous.
     */
    public static final IRequestFactory<RawRenderAddGlyphsRequest> factory = new IRequestFactory<RawRenderAddGlyphsRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.AddGlyphs;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public RenderAddGlyphsRequestEnvelope create(RawRenderAddGlyphsRequest r) {
            return new RenderAddGlyphsRequestEnvelope(r);
        }

        @Override
        public RenderAddGlyphsRequestEnvelope readBody(int client_index, long sequence_number, byte data, int size, XByteBuffer buffer) throws ErrorException {
            return RenderAddGlyphsRequestEnvelope.readBody(client_index, sequence_number, size, buffer);
        }

        @Override
        public RenderAddGlyphsRequestEnvelope decode(long sequence_number, SequenceNumberQueueEntry seqobj, ForwarderClientState clientcache, XDecodeBuffer buffer) {
            return RenderAddGlyphsRequestEnvelope.decode(sequence_number, seqobj, clientcache, buffer);
        }

        @Override
        public RawRenderAddGlyphsRequest translate(RawRenderAddGlyphsRequest r, final ITranslator translator) {
            // Only the glyphset id is mapped through translateXID. The glyph id, info and data
            // arrays are passed by the same references, so the new request shares them with r. The
            // client index and sequence number come from the translator.
            int value = translator.translateXID(r.glyphset.value); // glyphset: RESOURCE
            RawGLYPHSET glyphset = new RawGLYPHSET(value);
            return new RawRenderAddGlyphsRequest(translator.getClientIndex(), translator.getSequenceNumber(), glyphset, r.nGlyphs, r.glyphIDs, r.glyphInfos, r.data);
        }

    };

    // Instance

    public RenderAddGlyphsRequestEnvelope(RawRenderAddGlyphsRequest r) {
        super(r);
    }

    @Override
    public int getSize() {
        // Recomputed on each call from the current array lengths of the wrapped request.
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // getSize counts 4 header bytes that the static writeBody does not write, since it starts
        // at glyphset, so only the remaining bytes are reserved from the output buffer.
        int size = getSize (request) - 4;
        XByteBuffer b = buffer.need(size);
            writeBody (request, b);
    }

    @Override
    public void encode(ForwarderClientState clientcache, SequenceNumberQueueEntry seqobj, XEncodeBuffer buffer) {
        // Compression delegates to the static encode with the wrapped request.
        encode (request, clientcache, seqobj, buffer);
    }

}
