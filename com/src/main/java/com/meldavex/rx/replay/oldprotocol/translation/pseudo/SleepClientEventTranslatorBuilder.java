/*
 * Converts a pseudo sleep-client event from the 1.0 trace format to the current format. It
 * registers one translator at the 1.1 slot of the inherited versionMap. The translator links the
 * 1.0 envelope factory as the read side and the current envelope factory as the write side, and
 * translate maps one decoded event to the other.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSleepClientEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSleepClientEventEnvelope_1_0;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSleepClientEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSleepClientEvent_1_0;

import org.jetbrains.annotations.NotNull;

public class SleepClientEventTranslatorBuilder
    extends TranslateEventFactoryBuilder
{

    public SleepClientEventTranslatorBuilder()
    {

        // The index comes from forTranslationTo on the target version 1.1, not on the 1.0 source.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_1_1)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoSleepClientEventEnvelope_1_0.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoSleepClientEventEnvelope.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    // Throws ClassCastException unless the event was decoded by the 1.0 factory.
                    PseudoRawSleepClientEvent_1_0 inEvent = (PseudoRawSleepClientEvent_1_0) in;
                    // Only clientIndex exists in the 1.0 event; the second value the current event
                    // needs has no source and is always 0L.
                    return new PseudoRawSleepClientEvent(inEvent.clientIndex, 0L);
                }
            };

    }
}
