/*
 * Encodes and decodes the access-context error: a timestamp, major and minor opcodes, two padding
 * bytes and a 32-bit access context value. The factory lets generic error-handling code build or
 * parse this type without naming it. readBody and writeBody must keep the same field order,
 * because each reads or writes the other's layout.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawAccessContextError;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class AccessContextErrorEnvelope extends FSErrorEnvelope<RawAccessContextError> {

    /**
     * Generic entry point; readBody ignores the length argument because this body always has the
     * same fixed size.
     */
    public static final IErrorFactory<RawAccessContextError> factory = new IErrorFactory<RawAccessContextError>() {
        @Override
        public AccessContextErrorEnvelope create(long sequenceNumber, RawAccessContextError response) {
            return new AccessContextErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public AccessContextErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return AccessContextErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds an envelope straight from field values, with no buffer involved, for example when
     * producing an error locally.
     */
    public static AccessContextErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode,
                                                   int accessContext) {

        RawAccessContextError response = new RawAccessContextError(
            timestamp,
            majorOpCode,
            minorOpCode,
            accessContext
        );
        return new AccessContextErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Reads from the buffer's current position: 4 + 1 + 1 + 2 + 4 = 12 bytes. The remaining 8 of
     * getSize's 20 bytes are not read here.
     */
    public static AccessContextErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        int accessContext = buffer.getCARD32asInt();

        RawAccessContextError response = new RawAccessContextError(
            timestampValue,
            majorOpCode,
            minorOpCode,
            accessContext
        );

        return new AccessContextErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the same 12 bytes in the order readBody reads them; the two padding bytes keep the
     * access context at an offset that is a multiple of four.
     */
    public static void writeBody(RawAccessContextError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.accessContext);
    }

    public AccessContextErrorEnvelope(long sequenceNumber, RawAccessContextError response) {
        super(sequenceNumber, response);
    }

    /**
     * The 12-byte body plus 8 bytes that readBody and writeBody do not handle.
     */
    @Override
    public int getSize() {
        return 20;
    }

}
