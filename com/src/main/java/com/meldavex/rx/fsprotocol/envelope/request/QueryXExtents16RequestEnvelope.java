/*
 * Encodes and decodes the query-extents request for 16-bit characters, which holds a range flag, a
 * font id and a list of character codes. As in the bitmaps variant, the range flag comes from the
 * detail byte, so the factory passes detail to readBody and the body never contains it. The body
 * is a CARD32 font id and a CARD32 count followed by the codes as CARD16 values, and there is no
 * format field. The static getSize and writeBody work together to reserve space and then fill it.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawQueryXExtents16Request;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

/**
 * QueryXExtents16 is a raw protocol request.
 */
public final class QueryXExtents16RequestEnvelope extends FSRequestEnvelope<RawQueryXExtents16Request> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawQueryXExtents16Request> factory = new IRequestFactory<RawQueryXExtents16Request>() {
        // Wraps the supplied raw request unchanged.
        @Override
        public QueryXExtents16RequestEnvelope create(long sequenceNumber, RawQueryXExtents16Request request) {
            return new QueryXExtents16RequestEnvelope(sequenceNumber, request);
        }

        @Override
        public QueryXExtents16RequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            // The detail byte becomes the range flag, while the length argument is ignored because
            // the count field sizes the list.
            return QueryXExtents16RequestEnvelope.readBody(sequenceNumber, detail, buf);
        }
    };

    /**
     * Get size of a message.
     *
     * @param req request
     * @return size
     */
    public static int getSize(RawQueryXExtents16Request req) {
        // minimal size
        int size = 12;

        // size of chars + PAD
        size += 2 * req.chars.length;
        // Two bytes per code plus padding; for 4 codes the size is 12 + 8 + pad(8).
        size += XByteBuffer.pad(2 * req.chars.length);

        return size;
    }

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum sequence number
     * @param range  range flag
     * @param fontId font id
     * @param chars  characters to query
     * @return request
     */
    public static QueryXExtents16RequestEnvelope create(long seqNum, byte range, RawFONT fontId, int[] chars) {
        return new QueryXExtents16RequestEnvelope(seqNum, new RawQueryXExtents16Request(range, fontId, chars));
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param range  range flag (request detail byte)
     * @param buf    XByteBuffer to read data from
     * @return read QueryXExtents16 request
     */
    public static QueryXExtents16RequestEnvelope readBody(long seqNum, byte range, XByteBuffer buf) {
        // The body starts with the font id, because range was taken from the detail parameter.
        RawFONT fontId = new RawFONT(buf.getCARD32asInt());
        // The count must precede the list, because it determines how many codes are read next.
        int num = buf.getCARD32asInt();
        int[] chars = new int[num];
        // The flag matches the one the writer passes, so the list framing agrees in both
        // directions.
        buf.getLISTofCARD16(chars, true);
        return new QueryXExtents16RequestEnvelope(seqNum, new RawQueryXExtents16Request(range, fontId, chars));
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawQueryXExtents16Request req, XByteBuffer out) {
        out.putCARD32asInt(req.fontId.xid);
        // The count is taken from the array length, so the count written always equals the number
        // of codes that follow.
        int num = req.chars.length;
        out.putCARD32asInt(num);
        out.putLISTofCARD16(req.chars, true);
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public QueryXExtents16RequestEnvelope(long seqNum, RawQueryXExtents16Request request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // Returns the same figure as the static getSize for the wrapped request.
        return getSize(request);
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the getSize amount before the font id, count and codes are written.
        XByteBuffer buf = out.need(getSize(request));
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
