/*
 * Registers one translation step for the reflection window manager's activate-notify event, used
 * when trace data is brought up to protocol 5.0.208. The step pairs the factory for the 5.0.207
 * envelope with the factory for the current envelope. Its translate method rebuilds a decoded old
 * event as the current event type.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMActivateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMActivateNotifyEventEnvelope_5_0_207;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMActivateNotifyEvent_5_0_207;

import org.jetbrains.annotations.NotNull;

public class ActivateNotifyEventTranslatorBuilder extends TranslateEventFactoryBuilder {
    /**
     * The step is stored in the inherited versionMap, in the slot that TraceProtocolVersion gives
     * for translating to 5.0.208.
     */
    public ActivateNotifyEventTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_208)] = new IEventTranslator() {
            @Override
            public IEventFactory getOldFactory() {
                return RWMActivateNotifyEventEnvelope_5_0_207.factory;
            }
            @Override
            public IEventFactory getNewFactory() {
                return RWMActivateNotifyEventEnvelope.factory;
            }
            @NotNull
            @Override
            public RawEvent translate(RawEvent in) {
                // The input must come from the old factory above; any other event type fails this
                // cast with ClassCastException.
                RawRWMActivateNotifyEvent_5_0_207 inEvent = (RawRWMActivateNotifyEvent_5_0_207)in;
                // Client index, sequence, source server index and window are copied unchanged,
                // while the timestamp is not read from the old event and is always zero.
                return new RawRWMActivateNotifyEvent(inEvent.clientIndex, inEvent.sequence, inEvent.sourceServerIndex, inEvent.window, new RawTIMESTAMP(0));
            }
        };
    }
}
