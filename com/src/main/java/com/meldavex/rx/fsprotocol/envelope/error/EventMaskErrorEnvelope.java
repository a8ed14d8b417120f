/*
 * Encodes and decodes the event-mask error: a timestamp, major and minor opcodes, two padding
 * bytes and the 32-bit mask. The factory gives generic error-handling code a way to build or parse
 * it by type parameter alone. readBody and writeBody mirror each other field for field, so their
 * order must stay in step.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawEventMaskError;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class EventMaskErrorEnvelope extends FSErrorEnvelope<RawEventMaskError> {

    /**
     * The length argument of readBody is ignored because this body has a fixed size.
     */
    public static final IErrorFactory<RawEventMaskError> factory = new IErrorFactory<RawEventMaskError>() {
        @Override
        public EventMaskErrorEnvelope create(long sequenceNumber, RawEventMaskError response) {
            return new EventMaskErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public EventMaskErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return EventMaskErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds from field values with no buffer, for example to report an error produced locally.
     */
    public static EventMaskErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode,
                                                   int mask) {

        RawEventMaskError response = new RawEventMaskError(
            timestamp,
            majorOpCode,
            minorOpCode,
            mask
        );
        return new EventMaskErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Consumes 4 + 1 + 1 + 2 + 4 = 12 bytes from the current position; the two padding bytes are
     * skipped, not kept, so the mask is read from the right place.
     */
    public static EventMaskErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        int mask = buffer.getCARD32asInt();

        RawEventMaskError response = new RawEventMaskError(
            timestampValue,
            majorOpCode,
            minorOpCode,
            mask
        );

        return new EventMaskErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the mask last, after two padding bytes, in exactly the order readBody reads the
     * fields.
     */
    public static void writeBody(RawEventMaskError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.mask);
    }

    public EventMaskErrorEnvelope(long sequenceNumber, RawEventMaskError response) {
        super(sequenceNumber, response);
    }

    /**
     * 12 bytes of body plus 8 bytes that these read and write methods do not touch.
     */
    @Override
    public int getSize() {
        return 20;
    }

}
