/*
 * Builds a two-step chain that lifts a deactivate-notify event of the reflection window manager
 * from the 5.0.207 layout to the current one. The step for 5.0.208 turns a 5.0.207 event into the
 * 5.1.536 form and adds a zero timestamp. The step for 5.1.537 turns that form into the current
 * event and adds a zero window. The first step's new factory is the same as the second step's old
 * factory, which is what lets the output of one serve as the input of the other.
 */
package com.meldavex.rx.replay.oldprotocol.translation.rwm;

import com.meldavex.rx.replay.aversion2.tracefile.reader.TraceProtocolVersion;
import com.meldavex.rx.replay.oldprotocol.translation.IEventTranslator;
import com.meldavex.rx.replay.oldprotocol.translation.TranslateEventFactoryBuilder;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMDeactivateNotifyEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMDeactivateNotifyEventEnvelope_5_0_207;
import com.meldavex.rx.xprotocol.envelope.event.rwm.RWMDeactivateNotifyEventEnvelope_5_1_536;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent_5_0_207;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent_5_1_536;

import org.jetbrains.annotations.NotNull;

public class DeactivateNotifyEventTranslatorBuilder extends TranslateEventFactoryBuilder {
    /**
     * The later step is registered first, which is harmless because each version writes its own
     * array slot.
     */
    public DeactivateNotifyEventTranslatorBuilder() {
        // register translators
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_1_537)] = new IEventTranslator() {
            @Override
            public IEventFactory getOldFactory() {
                return RWMDeactivateNotifyEventEnvelope_5_1_536.factory;
            }
            @Override
            public IEventFactory getNewFactory() {
                return RWMDeactivateNotifyEventEnvelope.factory;
            }
            @NotNull
            @Override
            public RawEvent translate(RawEvent in) {
                // The input must be a 5.1.536 event, or this cast throws ClassCastException.
                RawRWMDeactivateNotifyEvent_5_1_536 inEvent = (RawRWMDeactivateNotifyEvent_5_1_536)in;
                // The timestamp that the earlier step filled in is kept here, and only the new
                // trailing window is set to window 0.
                return new RawRWMDeactivateNotifyEvent(inEvent.clientIndex, inEvent.sequence, inEvent.sourceServerIndex, inEvent.window, inEvent.timestamp, new RawWINDOW(0));
            }
        };
        // This is the earliest step, and it runs on events decoded with the 5.0.207 factory.
        versionMap[TraceProtocolVersion.forTranslationTo(TraceProtocolVersion.V_5_0_208)] = new IEventTranslator() {
            @Override
            public IEventFactory getOldFactory() {
                return RWMDeactivateNotifyEventEnvelope_5_0_207.factory;
            }
            @Override
            public IEventFactory getNewFactory() {
                return RWMDeactivateNotifyEventEnvelope_5_1_536.factory;
            }
            @NotNull
            @Override
            public RawEvent translate(RawEvent in) {
                RawRWMDeactivateNotifyEvent_5_0_207 inEvent = (RawRWMDeactivateNotifyEvent_5_0_207)in;
                // The 5.0.207 event has no timestamp to copy, so this step supplies a zero
                // timestamp and passes the other four fields through unchanged.
                return new RawRWMDeactivateNotifyEvent_5_1_536(inEvent.clientIndex, inEvent.sequence, inEvent.sourceServerIndex, inEvent.window, new RawTIMESTAMP(0));
            }
        };
    }
}
