/*
 * Serves as the base for every font-server request envelope here. It pairs a sequence number with
 * the raw request object and fixes the channel message type, while each subclass supplies its own
 * size and body serialisation through getSize and writeBody. Subclasses read the protected request
 * field directly when they write their body.
 */
package com.meldavex.rx.fsprotocol.envelope.request;

import com.meldavex.rx.fsprotocol.envelope.FSRequestChannelEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSRequestType;
import com.meldavex.rx.fsprotocol.raw.request.RawFontServerRequest;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Font Server envelope of base type for protocol requests.
 */
public abstract class FSRequestEnvelope<Type extends RawFontServerRequest> extends FSRequestChannelEnvelope {

    public FSRequestEnvelope(long seqNum, Type request) {
        // The request reference is stored as passed, not copied, and neither value can be
        // reassigned afterwards because both fields are final.
        sequenceNumber = seqNum;
        this.request = request;
    }

    /**
     * On channel message type (always FONT_SERVER_REQUEST).
     *
     * @return FONT_SERVER_REQUEST
     */
    @NotNull
    public FSRequestType getType() {
        // Every subclass returns this same value, so the type alone does not tell which request is
        // wrapped.
        return FSRequestType.FONT_SERVER_REQUEST;
    }

    /**
     * Request SequenceNumber.
     *
     * @return sequence number
     */
    public long getSequenceNumber() {
        // Returns the value fixed at construction, which the factories take from their
        // sequenceNumber argument.
        return this.sequenceNumber;
    }

    /**
     * Wrapped request instance.
     *
     * @return request
     */
    public Type getRequest() {
        return this.request;
    }

    /**
     * Get size of the envelope request.
     *
     * @return size
     */
    public abstract int getSize();

    /**
     * Write body to the buffer (to send).
     *
     * @param out OutputBuffer
     */
    public abstract void writeBody(OutputBuffer<XByteBuffer> out);

    //////////////////////////////////////////////////////////////////////
    // Data section
    //////////////////////////////////////////////////////////////////////

    protected final long sequenceNumber;
    protected final Type request;

    //////////////////////////////////////////////////////////////////////
}
