/*
 * Serialises and parses the list-fonts request, which holds a maximum name count and a font-name
 * pattern. The body is laid out as CARD32 maxNames, CARD16 pattern length, two pad bytes, and then
 * the pattern bytes, and readBody consumes the fields in exactly that order. The static getSize
 * computes the message size from the pattern length, and the instance writeBody uses it to reserve
 * buffer space before calling the static writer.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawListFontsRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * ListFonts is a raw protocol request.
 */
public final class ListFontsRequestEnvelope extends FSRequestEnvelope<RawListFontsRequest> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawListFontsRequest> factory = new IRequestFactory<RawListFontsRequest>() {
        @Override
        public ListFontsRequestEnvelope create(long sequenceNumber, RawListFontsRequest request) {
            return new ListFontsRequestEnvelope(sequenceNumber, request);
        }

        // The pattern length comes from the body's own CARD16 field, so the length argument passed
        // here is not used.
        @Override
        public ListFontsRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            return ListFontsRequestEnvelope.readBody(sequenceNumber, buf);
        }
    };

    /**
     * Get size of a message.
     *
     * @param req request
     * @return size
     */
    public static int getSize(RawListFontsRequest req) {
        // minimal size
        int size = 12;

        // size of pattern + PAD
        size += req.pattern.length();
        // Padding depends only on the pattern length; for a five-character pattern the result is
        // 12 + 5 + pad(5).
        size += XByteBuffer.pad(req.pattern.length());

        return size;
    }

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum   sequence number
     * @param maxNames maximum number of names
     * @param pattern  font name pattern
     * @return request
     */
    public static ListFontsRequestEnvelope create(long seqNum, int maxNames, String pattern) {
        return new ListFontsRequestEnvelope(seqNum, new RawListFontsRequest(maxNames, pattern));
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param buf    XByteBuffer to read data from
     * @return read ListFonts request
     */
    public static ListFontsRequestEnvelope readBody(long seqNum, XByteBuffer buf) {
        int maxNames = buf.getCARD32asInt();
        // The length is a 16-bit field, so it bounds how many pattern bytes the next read takes.
        int length = buf.getCARD16();
        // Skips the two pad bytes that the writer emits after the length, so that the pattern read
        // starts at the right offset.
        buf.skipPAD8(2);
        // Reads exactly length bytes with the same boolean flag that the writer passes to
        // putSTRING8, so both sides frame the string alike.
        String pattern = buf.getSTRING8(length, true);
        return new ListFontsRequestEnvelope(seqNum, new RawListFontsRequest(maxNames, pattern));
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawListFontsRequest req, XByteBuffer out) {
        out.putCARD32asInt(req.maxNames);
        // The char count of the String is written as the byte length, which assumes one byte per
        // character in the pattern.
        int length = req.pattern.length();
        out.putCARD16(length);
        out.putPAD8(2);
        out.putSTRING8(req.pattern, true);
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public ListFontsRequestEnvelope(long seqNum, RawListFontsRequest request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // Delegates to the static form so that both size paths give the same result.
        return getSize(request);
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the full size from getSize before the static writer fills in maxNames, the
        // length, the pad and the pattern.
        XByteBuffer buf = out.need(getSize(request));
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
