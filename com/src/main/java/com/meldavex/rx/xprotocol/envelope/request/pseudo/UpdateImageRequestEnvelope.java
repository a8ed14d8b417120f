/*
 * Carries an image update aimed at a drawable: the drawable's ID, an x/y position, a width and
 * height, a declared byte count and the raw image bytes. The plain body holds 16 bytes of fixed
 * fields followed by the image bytes and padding; getSize adds 4 more bytes that lie outside the
 * body. The compressed codec sends the drawable ID through the client's drawable cache, using a
 * one-bit flag to choose a 32-bit or 29-bit width. The factory's translate remaps the drawable ID
 * and keeps every other field.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawUpdateImageRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class UpdateImageRequestEnvelope extends XRequestEnvelope<RawUpdateImageRequest> {

    /**
     * Uses the length of the img array, not the size field, so the two must agree for the size to
     * match what writeBody emits. 20 = 4 bytes outside the body plus the fixed fields (CARD32 4 +
     * INT16 2 + INT16 2 + CARD16 2 + CARD16 2 + INT32 4 = 16). For a 10-byte image, the result is
     * 30 + pad(10).
     */
    public static int getSize(RawUpdateImageRequest self) {
        int size = 20;
        size += self.img.length;
        size += XByteBuffer.pad(self.img.length);
        return size;
    }

    public static UpdateImageRequestEnvelope create(RawDRAWABLE draw, int x, int y, int width, int height, int size, byte[] img) {
        RawUpdateImageRequest request = new RawUpdateImageRequest(draw, x, y, width, height, size, img);
        return new UpdateImageRequestEnvelope(request);
    }

    /**
     * Here length counts 4-byte units; it bounds how many image bytes may follow the 20 bytes of
     * header and fixed fields.
     */
    public static UpdateImageRequestEnvelope readBody(int length, XByteBuffer buffer) throws ErrorException {
        int xid = buffer.getCARD32asInt();
        RawDRAWABLE draw = new RawDRAWABLE(xid);
        int x = buffer.getINT16asInt();
        int y = buffer.getINT16asInt();
        int width = buffer.getCARD16();
        int height = buffer.getCARD16();
        // The size is read as a signed INT32, so a negative value is possible and is rejected by
        // the check that follows.
        int size = buffer.getINT32();
        // The cast to long keeps length * 4 from overflowing int. Example: length 8 allows at most
        // 32 - 20 = 12 image bytes, so size 13 throws. The check throws IllegalArgumentException,
        // not the declared ErrorException.
        if (size < 0 || size > (long) length * 4 - 20) {
            throw new IllegalArgumentException("Image size " + size + " exceeds request length " + length);
        }
        byte[] img = new byte[size];
        // Fills exactly size bytes; the boolean argument matches the one writeBody passes, which
        // keeps reading and writing symmetric.
        buffer.getLISTofCARD8asByte(img, true);

        RawUpdateImageRequest request = new RawUpdateImageRequest(draw, x, y, width, height, size, img);
        return new UpdateImageRequestEnvelope(request);
    }

    /**
     * The field order and widths must mirror readBody. The size field is written as stored,
     * independent of img.length, while the image bytes written come from the array itself.
     */
    public static void writeBody(RawUpdateImageRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.draw.xid);
        buffer.putINT16asInt(request.x);
        buffer.putINT16asInt(request.y);
        buffer.putCARD16(request.width);
        buffer.putCARD16(request.height);
        buffer.putINT32(request.size);
        buffer.putLISTofCARD8asByte(request.img, true);
    }

    public static UpdateImageRequestEnvelope decode(ForwarderClientState clientCache,
                                                    XDecodeBuffer buffer) {
        int xid;
        // A leading flag bit chooses the width for the drawable ID: 1 means 32 bits and 0 means
        // 29. This must mirror the branch in encode.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        RawDRAWABLE draw = new RawDRAWABLE(xid);
        int x = buffer.decodeINT16asInt();
        int y = buffer.decodeINT16asInt();
        int width = buffer.decodeCARD16();
        int height = buffer.decodeCARD16();
        int size = buffer.decodeINT32();
        // Reads exactly size bytes. Unlike readBody, there is no range check on size in this path.
        byte[] img = buffer.decodeLISTofCARD8asByte(size);

        RawUpdateImageRequest request = new RawUpdateImageRequest(draw, x, y, width, height, size, img);
        return new UpdateImageRequestEnvelope(request);
    }

    public static void encode(RawUpdateImageRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer buffer) {
        // The mask tests the top three bits. If any is set, the ID does not fit in 29 bits and is
        // sent in full with flag 1. Example: 0x00400001 has the top bits clear and goes as 29
        // bits, while 0x20000000 sets one and goes as 32 bits.
        if ((request.draw.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.draw.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.draw.xid, clientCache.requestCache.drawableCache, 29);
        }
        buffer.encodeINT16asInt(request.x);
        buffer.encodeINT16asInt(request.y);
        buffer.encodeCARD16(request.width);
        buffer.encodeCARD16(request.height);
        // The size and image are encoded separately, so decode relies on this size to know how
        // many image bytes to read.
        buffer.encodeINT32(request.size);
        buffer.encodeLISTofCARD8asByte(request.img);
    }

    public UpdateImageRequestEnvelope(RawUpdateImageRequest request) {
        super(request);
    }

    public boolean hasSequenceNumber() {
        return false;
    }

    public int getSize() {
        return getSize(this.request);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // The body excludes the 4 bytes that getSize counts outside it. Example: a 10-byte image
        // needs 16 + 10 + pad(10) bytes.
        int size = getSize(this.request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(this.request, buffer);
    }

    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
        encode(this.request, clientCache, requestCache, buffer);
    }

    public static final IRequestFactory<RawUpdateImageRequest> factory = new IRequestFactory<RawUpdateImageRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOUpdateImage;
        }

        public boolean hasSequenceNumber() {
            return false;
        }

        public boolean isSynchronous() {
            return false;
        }

        public UpdateImageRequestEnvelope create(RawUpdateImageRequest request) {
            return new UpdateImageRequestEnvelope(request);
        }

        public UpdateImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return UpdateImageRequestEnvelope.readBody(length, buffer);
        }

        public UpdateImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return UpdateImageRequestEnvelope.decode(clientCache, buffer);
        }

        // Builds a new request in which only the drawable ID passes through the translator. The
        // other fields, including the same img array reference, are copied as they are, and the
        // input request is left unmodified.
        public RawUpdateImageRequest translate(RawUpdateImageRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.draw.xid);
            RawDRAWABLE draw = new RawDRAWABLE(xid);
            return new RawUpdateImageRequest(draw, request.x, request.y, request.width, request.height, request.size, request.img);
        }
    };
}
