/*
 * Wraps a close-font request, which carries a single font id, together with its sequence number,
 * and converts it to and from its byte form. The static factory lets generic code build or parse
 * this envelope without naming the class, and both of its paths end in the constructor. Reading
 * and writing mirror each other: the body is one CARD32 holding the font's xid.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawCloseFontRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

/**
 * CloseFont is a raw protocol request.
 */
public final class CloseFontRequestEnvelope extends FSRequestEnvelope<RawCloseFontRequest> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawCloseFontRequest> factory = new IRequestFactory<RawCloseFontRequest>() {
        // Wraps the caller's already built raw request as given, with no copy and no checks.
        @Override
        public CloseFontRequestEnvelope create(long sequenceNumber, RawCloseFontRequest request) {
            return new CloseFontRequestEnvelope(sequenceNumber, request);
        }

        // The detail byte and length are ignored because the body always has the same layout,
        // which is one font id.
        @Override
        public CloseFontRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            return CloseFontRequestEnvelope.readBody(sequenceNumber, buf);
        }
    };

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum sequence number
     * @param font   font
     * @return request
     */
    public static CloseFontRequestEnvelope create(long seqNum, RawFONT font) {
        return new CloseFontRequestEnvelope(seqNum, new RawCloseFontRequest(font));
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param buf    XByteBuffer to read data from
     * @return read CloseFont request
     */
    public static CloseFontRequestEnvelope readBody(long seqNum, XByteBuffer buf) {
        // Consumes exactly the four bytes that the static writeBody emits, so a parsed request
        // matches what was sent.
        return new CloseFontRequestEnvelope(seqNum, new RawCloseFontRequest(
                new RawFONT(buf.getCARD32asInt())));
    }

    /**
     * Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawCloseFontRequest req, XByteBuffer out) {
        // Writes only the xid of the font, so req.font must be non-null or this throws
        // NullPointerException.
        out.putCARD32asInt(req.font.xid);
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public CloseFontRequestEnvelope(long seqNum, RawCloseFontRequest request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // The fixed 8 counts four bytes more than the four-byte body that writeBody below reserves
        // and fills.
        return 8;
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the body's four bytes, then lets the static writer put the xid into
        // them.
        XByteBuffer buf = out.need(4);
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
