/*
 * Common base for every font server error envelope: it fixes getType to FONT_SERVER_ERROR so
 * errors are dispatched apart from replies and events. The sequence number and typed payload still
 * come from FSResponseEnvelope.
 */
package com.meldavex.rx.fsprotocol.envelope.error;

import com.meldavex.rx.fsprotocol.envelope.FSResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseType;
import com.meldavex.rx.fsprotocol.raw.error.RawFontServerError;

import org.jetbrains.annotations.NotNull;

public abstract class FSErrorEnvelope<ErrorType extends RawFontServerError>
    extends FSResponseEnvelope<ErrorType> {

    protected FSErrorEnvelope(long sequenceNumber, ErrorType response) {
        super(sequenceNumber, response);
    }

    @NotNull
    @Override
    public final FSResponseType getType() {
        return FSResponseType.FONT_SERVER_ERROR;
    }

    /**
     * Another name for getResponse that returns the same stored payload, typed as the error.
     */
    public final ErrorType getError() {
        return getResponse();
    }

}
