/*
 * Base for font server event envelopes: it fixes the response type to FONT_SERVER_EVENT for every
 * subclass, and getEvent returns the wrapped payload under an event-specific name by way of
 * getResponse.
 */
package com.meldavex.rx.fsprotocol.envelope.event;

import com.meldavex.rx.fsprotocol.envelope.FSResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.FSResponseType;
import com.meldavex.rx.fsprotocol.raw.event.RawFontServerEvent;

import org.jetbrains.annotations.NotNull;

public abstract class FSEventEnvelope<EventType extends RawFontServerEvent>
        extends FSResponseEnvelope<EventType> {

    @NotNull
    @Override
    public final FSResponseType getType() {
        return FSResponseType.FONT_SERVER_EVENT;
    }

    protected FSEventEnvelope(long sequenceNumber, EventType response) {
        super(sequenceNumber, response);
    }

    public final EventType getEvent() {
        return getResponse();
    }
}
