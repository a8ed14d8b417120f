/*
 * Converts a pseudo start-client-connector event from the 5.0.502 trace format to the current
 * format. It registers one translator in versionMap, under the slot for target version 5.0.503.
 * Its old factory decodes the 5.0.502 envelope, and its new factory encodes the current one.
 * translate copies every field the old event has and supplies a fixed value for the one it lacks.
 */
package com.meldavex.rx.replay.oldprotocol.translation.pseudo;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartClientConnectorEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.pseudo.PseudoStartClientConnectorEventEnvelope_5_0_502;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartClientConnectorEvent;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartClientConnectorEvent_5_0_502;

import org.jetbrains.annotations.NotNull;

public class StartClientConnectorEventTranslatorBuilder
    extends TranslateEventFactoryBuilder
{

    public StartClientConnectorEventTranslatorBuilder()
    {

        // Keyed by the 5.0.503 target; this is the same version slot the reset-client-connector
        // event builder uses.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_503)] =
            new IEventTranslator()
            {

                @Override
                public IEventFactory getOldFactory()//translateFrom
                {
                    return PseudoStartClientConnectorEventEnvelope_5_0_502.factory;
                }

                @Override
                public IEventFactory getNewFactory()//translateTo
                {
                    return PseudoStartClientConnectorEventEnvelope.factory;
                }

                @Override
                @NotNull
                public RawEvent translate(RawEvent in)
                {
                    // Requires an event decoded by the 5.0.502 factory; any other subtype throws
                    // ClassCastException.
                    PseudoRawStartClientConnectorEvent_5_0_502 inEvent =
                        (PseudoRawStartClientConnectorEvent_5_0_502) in;

                    // The five old fields keep their order around the new argument. The new
                    // argument sits between userAuthEnabled and extensions and is always 0,
                    // because the 5.0.502 event has no value for it.
                    return new PseudoRawStartClientConnectorEvent(inEvent.allowRemoteConnections,
                        inEvent.displayNumber, inEvent.fixedDisplayNumber, inEvent.userAuthEnabled,
                        0, inEvent.extensions);
                }
            };

    }
}
