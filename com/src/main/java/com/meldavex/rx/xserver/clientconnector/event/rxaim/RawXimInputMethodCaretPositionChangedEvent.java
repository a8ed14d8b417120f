/*
 * Forwards an AWT input method caret event to one client, as a sequenced event without a
 * send-event flag. The AWT object is held whole instead of being split into fields. As a result,
 * the debug log shows only its toString text, and equality and hashing fall back to those of the
 * AWT event and the base class.
 */
package com.meldavex.rx.xserver.clientconnector.event.rxaim;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.awt.event.InputMethodEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Input method event: the caret of the composed text moved. The AWT event itself is carried
 * (serialized on the wire), since the input method client reads its caret.
 */
@EventProtocol(value = EventCode.XIM_InputMethodCaretPositionChanged, hasSendEvent = false)
public class RawXimInputMethodCaretPositionChangedEvent extends RawEventWithSequence {

    @NotNull
    public final InputMethodEvent caretPositionChangedEvent;

    public RawXimInputMethodCaretPositionChangedEvent(int clientIndex, long sequenceNumber, @NotNull InputMethodEvent caretPositionChangedEvent) {
        super(clientIndex, EventCode.XIM_InputMethodCaretPositionChanged, false, sequenceNumber);
        // The AWT event is kept by reference. Any later change to it through its own methods also
        // shows in this event's log output.
        this.caretPositionChangedEvent = caretPositionChangedEvent;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        // String.valueOf turns the AWT event into its toString text for the log, so the exact text
        // depends on the AWT implementation in use.
        t.description("caret-position-changed-event", String.valueOf(caretPositionChangedEvent));
    }

    /**
     * AWT events do not override equals, so two of these are equal only when they carry the same
     * AWT event.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawXimInputMethodCaretPositionChangedEvent that = (RawXimInputMethodCaretPositionChangedEvent) o;

        return caretPositionChangedEvent.equals(that.caretPositionChangedEvent);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + caretPositionChangedEvent.hashCode();
        // Hashes the same AWT object that equals compares, which keeps hashCode consistent with
        // equals: two events built on one AWT event hash alike.
        return result;
    }
}
