/*
 * Handles the open-bitmap-font request: a new font id, a format mask, a format value and a font
 * name. The body is three CARD32 fields in that order followed by the name, which putStrWithPAD
 * writes and getStrWithPAD reads back, so both sides agree on the name's framing. The static
 * getSize counts one length byte before the name plus padding, and the instance writeBody reserves
 * that many bytes before writing.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.fsprotocol.raw.request.RawOpenBitmapFontRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

/**
 * OpenBitmapFont is a raw protocol request.
 */
public final class OpenBitmapFontRequestEnvelope extends FSRequestEnvelope<RawOpenBitmapFontRequest> {

    //////////////////////////////////////////////////////////////////////
    // Static content
    //////////////////////////////////////////////////////////////////////

    public static final IRequestFactory<RawOpenBitmapFontRequest> factory = new IRequestFactory<RawOpenBitmapFontRequest>() {
        // Passes the given raw request straight to the constructor.
        @Override
        public OpenBitmapFontRequestEnvelope create(long sequenceNumber, RawOpenBitmapFontRequest request) {
            return new OpenBitmapFontRequestEnvelope(sequenceNumber, request);
        }

        // Detail and length are unused, because every field, including the name, is framed within
        // the body.
        @Override
        public OpenBitmapFontRequestEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buf) {
            return OpenBitmapFontRequestEnvelope.readBody(sequenceNumber, buf);
        }
    };

    /**
     * Get size of a message.
     *
     * @param req request
     * @return size
     */
    public static int getSize(RawOpenBitmapFontRequest req) {
        // minimal size
        int size = 16;

        // size of name (+length byte) + PAD
        size += 1 + req.name.length();
        // Padding covers the length byte and the name together; for a five-character name the size
        // is 16 + 6 + pad(6).
        size += XByteBuffer.pad(1 + req.name.length());

        return size;
    }

    /**
     * Prepare a request (by request arguments).
     *
     * @param seqNum     sequence number
     * @param fontID     font id
     * @param formatMask format mask
     * @param format     format
     * @param name       font name
     * @return request
     */
    public static OpenBitmapFontRequestEnvelope create(long seqNum, RawFONT fontID, int formatMask, int format, String name) {
        return new OpenBitmapFontRequestEnvelope(seqNum, new RawOpenBitmapFontRequest(fontID, formatMask, format, name));
    }

    /**
     * Read a request (from buffer).
     *
     * @param seqNum sequence number
     * @param buf    XByteBuffer to read data from
     * @return read OpenBitmapFont request
     */
    public static OpenBitmapFontRequestEnvelope readBody(long seqNum, XByteBuffer buf) {
        // Fields must be read in the writer's order, which is font id, format mask, format, and
        // then name.
        RawFONT fontID = new RawFONT(buf.getCARD32asInt());
        int formatMask = buf.getCARD32asInt();
        int format = buf.getCARD32asInt();
        // Reads the name in the same framing that putStrWithPAD produces, so no separate skip of
        // pad bytes follows.
        String name = buf.getStrWithPAD();
        return new OpenBitmapFontRequestEnvelope(seqNum, new RawOpenBitmapFontRequest(fontID, formatMask, format, name));
    }

    /** Write a request to the XByteBuffer (to send).
     *
     * @param req request
     * @param out XByteBuffer to write
     */
    public static void writeBody(RawOpenBitmapFontRequest req, XByteBuffer out) {
        // Only the xid of fontID goes into the bytes, so fontID must be non-null.
        out.putCARD32asInt(req.fontID.xid);
        out.putCARD32asInt(req.formatMask);
        out.putCARD32asInt(req.format);
        out.putStrWithPAD(req.name);
    }

    //////////////////////////////////////////////////////////////////////
    // Envelope
    //////////////////////////////////////////////////////////////////////

    public OpenBitmapFontRequestEnvelope(long seqNum, RawOpenBitmapFontRequest request) {
        super(seqNum, request);
    }

    /**
     * Get size of the request.
     *
     * @return size
     */
    public int getSize() {
        // Delegates to the static size so that the reserved space and the reported size agree.
        return getSize(request);
    }

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the full getSize amount before the three CARD32 fields and the name are
        // written.
        XByteBuffer buf = out.need(getSize(request));
        writeBody(request, buf);
    }

    //////////////////////////////////////////////////////////////////////
}
