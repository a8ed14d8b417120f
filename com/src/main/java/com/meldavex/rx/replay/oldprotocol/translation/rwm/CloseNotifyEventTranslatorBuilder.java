/*
 * Registers one translation step for the reflection window manager's close-notify event, used when
 * trace data is brought up to protocol 5.0.208. The step links the 5.0.207 envelope factory to the
 * current envelope factory. Its translate method converts a decoded old event into the current
 * event type.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMCloseNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMCloseNotifyEventEnvelope_5_0_207;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent_5_0_207;

import org.jetbrains.annotations.NotNull;

public class CloseNotifyEventTranslatorBuilder extends TranslateEventFactoryBuilder {
    /**
     * Only the slot that TraceProtocolVersion gives for translating to 5.0.208 is filled in the
     * inherited versionMap.
     */
    public CloseNotifyEventTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_208)] = new IEventTranslator() {
            @Override
            public IEventFactory getOldFactory() {
                return RWMCloseNotifyEventEnvelope_5_0_207.factory;
            }
            @Override
            public IEventFactory getNewFactory() {
                return RWMCloseNotifyEventEnvelope.factory;
            }
            @NotNull
            @Override
            public RawEvent translate(RawEvent in) {
                // Input produced by any factory other than the old one fails this cast with
                // ClassCastException.
                RawRWMCloseNotifyEvent_5_0_207 inEvent = (RawRWMCloseNotifyEvent_5_0_207)in;
                // Client index, sequence, source server index and window carry over, and the
                // timestamp is a fixed zero rather than a value taken from the old event.
                return new RawRWMCloseNotifyEvent(inEvent.clientIndex, inEvent.sequence, inEvent.sourceServerIndex, inEvent.window, new RawTIMESTAMP(0));
            }
        };
    }
}
