/*
 * Encodes and decodes the format error, whose last field is the rejected format value as a 32-bit
 * int. It shares the timestamp, opcode and padding prefix of its sibling errors. The factory lets
 * generic code create or parse it, and readBody and writeBody must keep one field order between
 * them.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawFormatError;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class FormatErrorEnvelope extends FSErrorEnvelope<RawFormatError> {

    /**
     * readBody ignores the length argument because this body has one fixed size.
     */
    public static final IErrorFactory<RawFormatError> factory = new IErrorFactory<RawFormatError>() {
        @Override
        public FormatErrorEnvelope create(long sequenceNumber, RawFormatError response) {
            return new FormatErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public FormatErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return FormatErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds from field values with no buffer involved.
     */
    public static FormatErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode,
                                                   int badFormat) {

        RawFormatError response = new RawFormatError(
            timestamp,
            majorOpCode,
            minorOpCode,
            badFormat
        );
        return new FormatErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Reads 4 + 1 + 1 + 2 + 4 = 12 bytes from the current position, skipping the two padding bytes
     * so that badFormat lines up.
     */
    public static FormatErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        int badFormat = buffer.getCARD32asInt();

        RawFormatError response = new RawFormatError(
            timestampValue,
            majorOpCode,
            minorOpCode,
            badFormat
        );

        return new FormatErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the fields in exactly the order readBody reads them, including both padding bytes.
     */
    public static void writeBody(RawFormatError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.badFormat);
    }

    public FormatErrorEnvelope(long sequenceNumber, RawFormatError response) {
        super(sequenceNumber, response);
    }

    /**
     * The 12-byte body plus 8 bytes not handled by these methods.
     */
    @Override
    public int getSize() {
        return 20;
    }

}
