/*
 * Converts a pseudo reset-client-connector event from the 5.0.502 trace format to the current
 * format. It does this by storing one translator in the inherited versionMap. The translator pairs
 * the factory that reads the old envelope with the factory that writes the new one. Its translate
 * method turns one decoded raw event into the other.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoResetClientConnectorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoResetClientConnectorEventEnvelope_5_0_502;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResetClientConnectorEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResetClientConnectorEvent_5_0_502;

import org.jetbrains.annotations.NotNull;

public class ResetClientConnectorEventTranslatorBuilder
    extends TranslateEventFactoryBuilder
{

    public ResetClientConnectorEventTranslatorBuilder()
    {

        // The slot is chosen by the target version (5.0.503) through forTranslationTo, so this
        // entry describes the hop into 5.0.503, not the version it starts from.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_503)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoResetClientConnectorEventEnvelope_5_0_502.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoResetClientConnectorEventEnvelope.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    // The input must be an event decoded by getOldFactory; any other RawEvent
                    // subtype throws ClassCastException here.
                    PseudoRawResetClientConnectorEvent_5_0_502 inEvent =
                        (PseudoRawResetClientConnectorEvent_5_0_502) in;

                    // startRWM, userAuthEnabled and extensions are copied unchanged; the extra
                    // argument the current constructor needs has no source in the old event and is
                    // always set to 0.
                    return new PseudoRawResetClientConnectorEvent(inEvent.startRWM,
                        inEvent.userAuthEnabled, 0, inEvent.extensions);
                }
            };

    }
}
