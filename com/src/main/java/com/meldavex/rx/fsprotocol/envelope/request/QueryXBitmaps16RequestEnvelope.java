/*
 * Encodes and decodes the query-bitmaps request for 16-bit characters, made of a range flag, a
 * font id, a format and a list of character codes. The range flag travels in the request's detail
 * byte rather than in the body, which is why the factory passes detail on to readBody. The body is
 * a CARD32 font id, a CARD32 format, and a CARD32 count, followed by the codes as CARD16 values.
 * getSize derives the total size from the number of codes, and the instance writeBody reserves
 * that size before calling the static writer.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXBitmaps16Request;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

/**
 * QueryXBitmaps16 is a raw protocol request.
 */
public final class QueryXBitmaps16RequestEnvelope extends FSRequestEnvelope<RawQueryXBitmaps16Request> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawQueryXBitmaps16Request> factory = new IRequestFactory<RawQueryXBitmaps16Request>() {
        @Override
        public QueryXBitmaps16RequestEnvelope create(long sequenceNumber, RawQueryXBitmaps16Request request) {
            return new QueryXBitmaps16RequestEnvelope(sequenceNumber, request);
        }

        @Override
        public QueryXBitmaps16RequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            // Forwards the detail byte as the range flag; the length argument is unused, because
            // the count field in the body gives the list size.
            return QueryXBitmaps16RequestEnvelope.readBody(sequenceNumber, detail, buf);
        }
    };

    /**
     * Get size of a message.
     *
     * @param req request
     * @return size
     */
    public static int getSize(RawQueryXBitmaps16Request req) {
        // minimal size
        int size = 16;

        // size of chars + PAD
        size += 2 * req.chars.length;
        // Each code takes two bytes, so three codes give 16 + 6 + pad(6).
        size += XByteBuffer.pad(2 * req.chars.length);

        return size;
    }

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum sequence number
     * @param range  range flag
     * @param fontId font id
     * @param format format
     * @param chars  characters to query
     * @return request
     */
    public static QueryXBitmaps16RequestEnvelope create(long seqNum, byte range, RawFONT fontId, int format, int[] chars) {
        return new QueryXBitmaps16RequestEnvelope(seqNum, new RawQueryXBitmaps16Request(range, fontId, format, chars));
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param range  range flag (request detail byte)
     * @param buf    XByteBuffer to read data from
     * @return read QueryXBitmaps16 request
     */
    public static QueryXBitmaps16RequestEnvelope readBody(long seqNum, byte range, XByteBuffer buf) {
        // The range is not in the body; it arrives as the detail parameter, and reading starts
        // directly with the font id.
        RawFONT fontId = new RawFONT(buf.getCARD32asInt());
        int format = buf.getCARD32asInt();
        // The count read here sets the array length, and that length in turn decides how many
        // CARD16 values the list read takes.
        int num = buf.getCARD32asInt();
        int[] chars = new int[num];
        // Uses the same boolean flag as putLISTofCARD16 on the writing side, so both sides frame
        // the list alike.
        buf.getLISTofCARD16(chars, true);
        return new QueryXBitmaps16RequestEnvelope(seqNum, new RawQueryXBitmaps16Request(range, fontId, format, chars));
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawQueryXBitmaps16Request req, XByteBuffer out) {
        // The range field is left out of the body; readBody receives it from the detail byte
        // instead.
        out.putCARD32asInt(req.fontId.xid);
        out.putCARD32asInt(req.format);
        int num = req.chars.length;
        // The count is always derived from the array length, so it cannot disagree with the number
        // of codes written after it.
        out.putCARD32asInt(num);
        // Each int element goes out as a two-byte CARD16 code.
        out.putLISTofCARD16(req.chars, true);
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public QueryXBitmaps16RequestEnvelope(long seqNum, RawQueryXBitmaps16Request request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        return getSize(request);
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves getSize bytes, which grows by two per code plus padding.
        XByteBuffer buf = out.need(getSize(request));
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
