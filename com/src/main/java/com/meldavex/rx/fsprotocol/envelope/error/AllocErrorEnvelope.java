/*
 * Encodes and decodes the allocation error, the smallest body in this group: a timestamp, major
 * and minor opcodes and two padding bytes, with no trailing value. The factory lets generic
 * error-handling code create or parse it without naming the class. readBody and writeBody share
 * one layout, so any change must be made to both.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawAllocError;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class AllocErrorEnvelope extends FSErrorEnvelope<RawAllocError> {

    /**
     * readBody here ignores the length argument because the body always has the same fixed size.
     */
    public static final IErrorFactory<RawAllocError> factory = new IErrorFactory<RawAllocError>() {
        @Override
        public AllocErrorEnvelope create(long sequenceNumber, RawAllocError response) {
            return new AllocErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public AllocErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return AllocErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds the envelope directly from field values without touching a buffer.
     */
    public static AllocErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode) {

        RawAllocError response = new RawAllocError(
            timestamp,
            majorOpCode,
            minorOpCode
        );
        return new AllocErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Reads 4 + 1 + 1 + 2 = 8 bytes from the buffer's current position; the padding is skipped so
     * the buffer ends past the body.
     */
    public static AllocErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);

        RawAllocError response = new RawAllocError(
            timestampValue,
            majorOpCode,
            minorOpCode
        );

        return new AllocErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the same 8 bytes in the order readBody expects, padding included, so the output stays
     * aligned to four bytes.
     */
    public static void writeBody(RawAllocError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
    }

    public AllocErrorEnvelope(long sequenceNumber, RawAllocError response) {
        super(sequenceNumber, response);
    }

    /**
     * The 8-byte body plus 8 bytes outside it, 16 in all; unlike the 20 of its siblings, there is
     * no trailing 32-bit field.
     */
    @Override
    public int getSize() {
        return 16;
    }

}
