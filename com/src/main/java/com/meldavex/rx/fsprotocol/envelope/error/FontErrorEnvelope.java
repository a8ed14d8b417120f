/*
 * Encodes and decodes the font error, whose last field is the font that caused it. The four
 * leading fields and the padding match the other error bodies. The font id crosses the wire as a
 * 32-bit value: readBody wraps it in a RawFONT, and writeBody unwraps its xid. The factory exposes
 * both operations to generic error-handling code.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawFontError;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

public final class FontErrorEnvelope extends FSErrorEnvelope<RawFontError> {

    /**
     * The length argument of readBody is ignored because this body's size never changes.
     */
    public static final IErrorFactory<RawFontError> factory = new IErrorFactory<RawFontError>() {
        @Override
        public FontErrorEnvelope create(long sequenceNumber, RawFontError response) {
            return new FontErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public FontErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return FontErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds from field values without a buffer; the caller supplies the RawFONT object itself,
     * not a raw id.
     */
    public static FontErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode,
                                                   RawFONT badFontID) {

        RawFontError response = new RawFontError(
            timestamp,
            majorOpCode,
            minorOpCode,
            badFontID
        );
        return new FontErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Reads 12 bytes: 8 for the timestamp, opcodes and padding, then 4 for the font id, which
     * becomes a new RawFONT.
     */
    public static FontErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        RawFONT badFontID = new RawFONT(buffer.getCARD32asInt());

        RawFontError response = new RawFontError(
            timestampValue,
            majorOpCode,
            minorOpCode,
            badFontID
        );

        return new FontErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes in readBody's order; the font goes out as its xid, so a null badFontID throws
     * NullPointerException here.
     */
    public static void writeBody(RawFontError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.badFontID.xid);
    }

    public FontErrorEnvelope(long sequenceNumber, RawFontError response) {
        super(sequenceNumber, response);
    }

    /**
     * 12 bytes of body plus 8 bytes outside it.
     */
    @Override
    public int getSize() {
        return 20;
    }

}
