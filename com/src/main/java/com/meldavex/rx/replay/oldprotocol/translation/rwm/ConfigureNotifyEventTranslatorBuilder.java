/*
 * Registers the single step that lifts a configure-notify event of the reflection window manager
 * from the 5.0.203 layout to the current one, used when translating to protocol 5.0.204. The old
 * and new factories tell the caller how to decode and re-encode the event. The translate method
 * copies the shared fields across and pads out what the newer layout adds.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMConfigureNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMConfigureNotifyEventEnvelope_5_0_203;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent_5_0_203;

import org.jetbrains.annotations.NotNull;

public class ConfigureNotifyEventTranslatorBuilder extends TranslateEventFactoryBuilder {
    /**
     * The translator lands in the versionMap slot that TraceProtocolVersion computes for
     * translating to 5.0.204.
     */
    public ConfigureNotifyEventTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_204)] = new IEventTranslator() {
            @Override
            public IEventFactory getOldFactory() {
                return RWMConfigureNotifyEventEnvelope_5_0_203.factory;
            }
            @Override
            public IEventFactory getNewFactory() {
                return RWMConfigureNotifyEventEnvelope.factory;
            }
            @NotNull
            @Override
            public RawEvent translate(RawEvent in) {
                // This cast throws ClassCastException unless the event was decoded by the 5.0.203
                // factory.
                RawRWMConfigureNotifyEvent_5_0_203 inEvent = (RawRWMConfigureNotifyEvent_5_0_203)in;
                // Screen, change number, window, sibling, position and size are passed in the same
                // order they are read, and the four trailing arguments, which the old event does
                // not supply, are all zero.
                return new RawRWMConfigureNotifyEvent(inEvent.clientIndex, inEvent.sequence, inEvent.sourceServerIndex, inEvent.screen,
                                                                inEvent.changeNum, inEvent.window, inEvent.aboveSibling, inEvent.x, inEvent.y,
                                                                inEvent.width, inEvent.height, 0, 0, 0, 0);
            }
        };
    }
}
