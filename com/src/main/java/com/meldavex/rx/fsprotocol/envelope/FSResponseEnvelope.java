/*
 * Base for font server responses that pair a typed payload with the sequence number it answers.
 * Both values are fixed at construction and exposed through final getters; subclasses choose
 * getType and report the message's byte length through getSize.
 */
package com.meldavex.rx.fsprotocol.envelope;

import com.meldavex.rx.fsprotocol.raw.RawFontServerResponse;

public abstract class FSResponseEnvelope<ResponseType extends RawFontServerResponse>
    extends FSResponseChannelEnvelope {

    protected final long sequenceNumber;
    protected final ResponseType response;

    protected FSResponseEnvelope(long sequenceNumber, ResponseType response) {
        this.sequenceNumber = sequenceNumber;
        this.response = response;
    }

    public final long getSequenceNumber() {
        return sequenceNumber;
    }

    public final ResponseType getResponse() {
        return response;
    }

    /**
     * Total encoded length in bytes; every error subclass in this package returns a constant
     * because its layout is fixed.
     */
    public abstract int getSize();

}
