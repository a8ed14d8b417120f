/*
 * Registers two chained steps for the pseudo set-clipboard-data event. The first, stored at the
 * 2.1.247 slot, goes from the 2.1.246 format to the 4.1.61 format. The second, stored at the
 * 5.1.188 slot, goes from 4.1.61 to the current format. The 4.1.61 envelope factory is the new
 * side of the first step and the old side of the second, which links the two. A 2.1.246 event can
 * therefore be carried forward in two passes.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetXClipboardDataEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetXClipboardDataEventEnvelope_2_1_246;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoSetXClipboardDataEventEnvelope_4_1_61;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent_2_1_246;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent_4_1_61;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class SetXClipboardDataEventTranslatorBuilder
    extends TranslateEventFactoryBuilder
{

    public SetXClipboardDataEventTranslatorBuilder()
    {

        // First hop, keyed by its target version 2.1.247; only the clipboard string exists in
        // either format, so the step just rewraps it.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_2_1_247)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoSetXClipboardDataEventEnvelope_2_1_246.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoSetXClipboardDataEventEnvelope_4_1_61.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    // Requires an event decoded by the 2.1.246 factory; any other subtype throws
                    // ClassCastException.
                    PseudoRawSetXClipboardDataEvent_2_1_246 inEvent =
                        (PseudoRawSetXClipboardDataEvent_2_1_246) in;

                    return new PseudoRawSetXClipboardDataEvent_4_1_61(inEvent.clipboardString);
                }
            };

        // Second hop, keyed by 5.1.188, takes the output of the first hop as input.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_188)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoSetXClipboardDataEventEnvelope_4_1_61.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoSetXClipboardDataEventEnvelope.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    PseudoRawSetXClipboardDataEvent_4_1_61 inEvent =
                        (PseudoRawSetXClipboardDataEvent_4_1_61) in;

                    // The length argument is clipboardString.length(), a count of UTF-16 chars
                    // rather than bytes, so "hello" gives 5. A null string throws
                    // NullPointerException. The two 1 arguments are fixed. UUID.randomUUID() makes
                    // a new id on every call, so translating the same event twice gives two
                    // different ids.
                    return new PseudoRawSetXClipboardDataEvent(inEvent.clipboardString,
                        inEvent.clipboardString.length(), 1, 1, UUID.randomUUID());
                }
            };

    }
}
