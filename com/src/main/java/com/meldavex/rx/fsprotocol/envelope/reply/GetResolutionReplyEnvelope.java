/*
 * Serialises a get-resolution reply: a list of resolution entries of three 16-bit values each,
 * whose count travels in the detail byte and not in the body. readBody and writeBody switch at 7
 * entries from per-field CARD16 calls to one bulk byte-array transfer that applies the buffer's
 * byte order by hand. Each entry takes 6 bytes and the list is followed by padding. getSize adds a
 * fixed 4 bytes to that list length and its padding.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawRESOLUTION;
import com.meldavex.rx.fsprotocol.raw.reply.RawGetResolutionReply;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.ByteOrder;

public final class GetResolutionReplyEnvelope extends FSReplyEnvelope<RawGetResolutionReply> {

    /**
     * Forwards the detail byte to readBody because it carries the entry count; length is not used.
     */
    public static final IReplyFactory<RawGetResolutionReply> factory = new IReplyFactory<RawGetResolutionReply>() {

        @Override
        public GetResolutionReplyEnvelope create(long sequenceNumber, RawGetResolutionReply reply) {
            return new GetResolutionReplyEnvelope(sequenceNumber, reply);
        }

        @Override
        public GetResolutionReplyEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buffer) {
            return GetResolutionReplyEnvelope.readBody(sequenceNumber, detail, buffer);
        }
    };

    /**
     * Example: 3 entries give 4 + 18 plus XByteBuffer.pad(18); the 6n value here must match the
     * one passed to putPad in writeBody so that the reported size equals what is written.
     */
    public static int getSize(RawGetResolutionReply response) {

        int size = 4;
        size += 6 * response.resolutions.length;
        size += XByteBuffer.pad(6 * response.resolutions.length);
        return size;
    }

    public static GetResolutionReplyEnvelope create(long sequenceNumber, RawRESOLUTION[] resolutions) {

        RawGetResolutionReply response = new RawGetResolutionReply(resolutions);
        return new GetResolutionReplyEnvelope(sequenceNumber, response);
    }

    public static GetResolutionReplyEnvelope readBody(long sequenceNumber, byte detail, XByteBuffer buffer) {

        // Masking treats detail as unsigned, so a byte of -1 yields 255 entries and the count
        // ranges from 0 to 255.
        int nResolutions = detail & 0xFF;

        RawRESOLUTION[] resolutions = new RawRESOLUTION[nResolutions];
        // Larger lists are read in one bulk transfer and decoded by hand
        if (resolutions.length >= 7) {
            int index = 0;
            // Example: 7 entries need a 42-byte array, filled by one get call on the buffer.
            byte[] bytes = new byte[6 * resolutions.length];
            buffer.get(bytes);
            // The hand decoding must follow the buffer's byte order, which a plain byte array does
            // not carry.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < resolutions.length; i++) {
                    // Low byte first: bytes 0x48 then 0x00 give 72; masking with 0xFF stops sign
                    // extension of bytes above 0x7F.
                    int xRes = ((bytes[index++] & 0xFF) | (bytes[index++] & 0xFF) << 8);
                    int yRes = ((bytes[index++] & 0xFF) | (bytes[index++] & 0xFF) << 8);
                    int pointSize = ((bytes[index++] & 0xFF) | (bytes[index++] & 0xFF) << 8);
                    resolutions[i] = new RawRESOLUTION(xRes, yRes, pointSize);
                }
            } else {
                for (int i = 0; i < resolutions.length; i++) {
                    // High byte first: bytes 0x00 then 0x48 give 72.
                    int xRes = ((bytes[index++] & 0xFF) << 8 | (bytes[index++] & 0xFF));
                    int yRes = ((bytes[index++] & 0xFF) << 8 | (bytes[index++] & 0xFF));
                    int pointSize = ((bytes[index++] & 0xFF) << 8 | (bytes[index++] & 0xFF));
                    resolutions[i] = new RawRESOLUTION(xRes, yRes, pointSize);
                }
            }
        } else {
            for (int i = 0; i < resolutions.length; i++) {
                int xRes = buffer.getCARD16();
                int yRes = buffer.getCARD16();
                int pointSize = buffer.getCARD16();
                resolutions[i] = new RawRESOLUTION(xRes, yRes, pointSize);
            }
        }
        // Skips the padding after the 6n list bytes, using the same length and the same 4 that
        // writeBody passes to putPad.
        buffer.skipPad(6* resolutions.length, 4);

        RawGetResolutionReply response = new RawGetResolutionReply(resolutions);
        return new GetResolutionReplyEnvelope(sequenceNumber, response);
    }

    public static void writeBody(RawGetResolutionReply response, XByteBuffer buffer) {

        // Larger lists are encoded by hand and written in one bulk transfer
        if (response.resolutions.length >= 7) {
            int index = 0;
            byte[] bytes = new byte[6 * response.resolutions.length];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.resolutions.length; i++) {
                    // The (byte) cast keeps the low 8 bits, so shifting by 8 first selects the
                    // high byte; 0x0148 is written as 0x48 then 0x01.
                    bytes[index++] = (byte) response.resolutions[i].xRes;
                    bytes[index++] = (byte) (response.resolutions[i].xRes >> 8);
                    bytes[index++] = (byte) response.resolutions[i].yRes;
                    bytes[index++] = (byte) (response.resolutions[i].yRes >> 8);
                    bytes[index++] = (byte) response.resolutions[i].pointSize;
                    bytes[index++] = (byte) (response.resolutions[i].pointSize >> 8);
                }
            } else {
                for (int i = 0; i < response.resolutions.length; i++) {
                    // Big-endian order writes the high byte first, the reverse of the
                    // little-endian branch.
                    bytes[index++] = (byte) (response.resolutions[i].xRes >> 8);
                    bytes[index++] = (byte) response.resolutions[i].xRes;
                    bytes[index++] = (byte) (response.resolutions[i].yRes >> 8);
                    bytes[index++] = (byte) response.resolutions[i].yRes;
                    bytes[index++] = (byte) (response.resolutions[i].pointSize >> 8);
                    bytes[index++] = (byte) response.resolutions[i].pointSize;
                }
            }
            buffer.put(bytes);
        } else {
            for (int i = 0; i < response.resolutions.length; i++) {
                buffer.putCARD16(response.resolutions[i].xRes);
                buffer.putCARD16(response.resolutions[i].yRes);
                buffer.putCARD16(response.resolutions[i].pointSize);
            }
        }
        // The padding length derives from the same 6n byte count as getSize, which keeps the size
        // and the output in step.
        buffer.putPad(6* response.resolutions.length, 4);
    }

    public GetResolutionReplyEnvelope(
            long sequenceNumber,
            RawGetResolutionReply response) {

        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }
}
