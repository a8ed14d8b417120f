/*
 * Wraps an IEventTranslator as an event factory so that events recorded in an older format can be
 * read from a trace and handed on in the current format. Identity and layout queries go to the old
 * factory, because the bytes in the source buffer are still laid out the old way. readBody parses
 * with the old factory, runs the translator, and rebuilds the envelope with the new factory.
 */
package com.meldavex.rx.replay.oldprotocol.translation;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;

public class TranslateEventFactory implements IEventFactory {

    private final IEventTranslator translator;

    public TranslateEventFactory(IEventTranslator translator) {
        this.translator = translator;
    }

    /**
     * Event code, sequence-number flag and fixed size all come from the old factory, so callers
     * size and dispatch the read by the trace's layout.
     */
    @Override
    public EventCode getEventCode() {
        return translator.getOldFactory().getEventCode();
    }

    @Override
    public boolean hasSequenceNumber() {
        return translator.getOldFactory().hasSequenceNumber();
    }

    @Override
    public int getFixedSize() {
        return translator.getOldFactory().getFixedSize();
    }

    @Override
    public XEventEnvelope create(int sessionId, RawEvent rawEvent) {
        return translator.getNewFactory().create(sessionId, rawEvent);
    }

    @Override
    public XEventEnvelope readBody(int serverIndex,
                                   int clientIndex,
                                   boolean sendEvent,
                                   byte detail,
                                   long sequenceNumber,
                                   XByteBuffer source) {
        // The old factory's envelope must carry a RawEvent as its response, or the cast throws
        // ClassCastException; serverIndex is then passed as the session id of the rebuilt
        // envelope.
        final XEventEnvelope envelope =
        		translator.getOldFactory().readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, source);
        return translator.getNewFactory().create(serverIndex, translator.translate((RawEvent) envelope.getResponse()));
    }

    @NotNull
    @Override
    public XEventEnvelope decode(int sessionId,
                                 boolean deferred,
                                 long sequenceNumber,
                                 ForwarderClientState state,
                                 XDecodeBuffer source) {
        throw new UnsupportedOperationException();
    }
}
