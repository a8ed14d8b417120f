/*
 * Registers two chained steps for the pseudo sequence-number rollover event. The first, stored at
 * the 2.1.210 slot, goes from the 2.1.209 format to the 2.1.240 format. The second, stored at the
 * 2.1.241 slot, goes from 2.1.240 to the current format. The first step's new factory is the
 * second step's old factory, so an event read from a 2.1.209 trace can pass through both in order.
 * An event from a 2.1.240 trace needs only the second.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSequenceNumRolloverEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSequenceNumRolloverEventEnvelope_2_1_209;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSequenceNumRolloverEventEnvelope_2_1_240;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent_2_1_209;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent_2_1_240;

import org.jetbrains.annotations.NotNull;

public class SequenceNumRolloverEventTranslatorBuilder
    extends TranslateEventFactoryBuilder
{

    public SequenceNumRolloverEventTranslatorBuilder()
    {

        // First hop, keyed by its target version 2.1.210 through forTranslationTo.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_1_210)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoSequenceNumRolloverEventEnvelope_2_1_209.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoSequenceNumRolloverEventEnvelope_2_1_240.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    // Requires an event decoded by the 2.1.209 factory; any other subtype throws
                    // ClassCastException.
                    PseudoRawSequenceNumRolloverEvent_2_1_209 inEvent =
                        (PseudoRawSequenceNumRolloverEvent_2_1_209) in;

                    // clientIndex is carried over and the recorded length is reduced by 3, so a
                    // length of 8 becomes 5. Nothing bounds the result, so a length below 3 yields
                    // a negative value.
                    return new PseudoRawSequenceNumRolloverEvent_2_1_240(inEvent.clientIndex,
                        inEvent.length - 3);
                }
            };

        // Second hop, keyed by 2.1.241; its input type is exactly what the first hop produces.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_1_241)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoSequenceNumRolloverEventEnvelope_2_1_240.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoSequenceNumRolloverEventEnvelope.factory;
                }

                @Override
                public RawEvent translate(RawEvent in)
                {
                    PseudoRawSequenceNumRolloverEvent_2_1_240 inEvent =
                        (PseudoRawSequenceNumRolloverEvent_2_1_240) in;

                    // Only clientIndex reaches the current event; the length kept by the 2.1.240
                    // form is dropped.
                    return new PseudoRawSequenceNumRolloverEvent(inEvent.clientIndex);
                }
            };

    }
}
