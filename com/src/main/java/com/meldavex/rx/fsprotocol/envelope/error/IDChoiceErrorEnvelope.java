/*
 * Encodes and decodes the ID-choice error. Its layout is the same as the font error's: timestamp,
 * opcodes, two padding bytes, then a 32-bit id carried as a RawFONT. The factory exposes create
 * and readBody to generic error-handling code. readBody and writeBody must change together,
 * because each one matches the other's field order byte for byte.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.raw.error.RawIDChoiceError;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

public final class IDChoiceErrorEnvelope extends FSErrorEnvelope<RawIDChoiceError> {

    /**
     * The length argument of readBody is ignored because this body never varies in size.
     */
    public static final IErrorFactory<RawIDChoiceError> factory = new IErrorFactory<RawIDChoiceError>() {
        @Override
        public IDChoiceErrorEnvelope create(long sequenceNumber, RawIDChoiceError response) {
            return new IDChoiceErrorEnvelope(sequenceNumber, response);
        }

        @Override
        public IDChoiceErrorEnvelope readBody(long sequenceNumber, int length, XByteBuffer in) {
            return IDChoiceErrorEnvelope.readBody(sequenceNumber, in);
        }
    };

    /**
     * Builds from field values directly; the rejected id is passed as a RawFONT, not as a bare
     * int.
     */
    public static IDChoiceErrorEnvelope create(long sequenceNumber,
                                                   long timestamp,
                                                   int majorOpCode,
                                                   int minorOpCode,
                                                   RawFONT badFontID) {

        RawIDChoiceError response = new RawIDChoiceError(
            timestamp,
            majorOpCode,
            minorOpCode,
            badFontID
        );
        return new IDChoiceErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Reads 12 bytes from the current position; the trailing 32-bit value is wrapped in a new
     * RawFONT.
     */
    public static IDChoiceErrorEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestampValue = buffer.getCARD32();
        int majorOpCode = buffer.getCARD8asInt();
        int minorOpCode = buffer.getCARD8asInt();
        buffer.skipPAD8(2);
        RawFONT badFontID = new RawFONT(buffer.getCARD32asInt());

        RawIDChoiceError response = new RawIDChoiceError(
            timestampValue,
            majorOpCode,
            minorOpCode,
            badFontID
        );

        return new IDChoiceErrorEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the fields in readBody's order, sending the id as badFontID.xid, so badFontID must
     * not be null.
     */
    public static void writeBody(RawIDChoiceError response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.majorOpCode);
        buffer.putCARD8asInt(response.minorOpCode);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(response.badFontID.xid);
    }

    public IDChoiceErrorEnvelope(long sequenceNumber, RawIDChoiceError response) {
        super(sequenceNumber, response);
    }

    /**
     * 12 bytes of body plus 8 bytes that readBody and writeBody leave to other code.
     */
    @Override
    public int getSize() {
        return 20;
    }

}
