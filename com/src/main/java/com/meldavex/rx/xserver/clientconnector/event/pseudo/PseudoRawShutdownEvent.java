/*
 * Announces a server shutdown with a reason message. The event carries no client index, sequence
 * number or send-event flag. The wire layout has no index field, so the base constructor is given
 * client index 0. Equality and hashing rely on the reason's own equals and hashCode, added to
 * those of the base event.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells the other end that the server is shutting down, and why. The reason travels serialized.
 */
@EventProtocol(value = EventCode.Shutdown, hasSequenceNumber = false, hasClientIndex = false, hasSendEvent = false)
public class PseudoRawShutdownEvent extends RawEvent
{
    @NotNull
    public final RXMsg reason;

    public PseudoRawShutdownEvent(@NotNull RXMsg reason)
    {
        // 0 only fills the base class's client index slot; the annotation sets hasClientIndex =
        // false, so the layout has no place for it.
        super(0, EventCode.Shutdown, false);
        this.reason = reason;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        // The reason is logged through its toString text rather than field by field.
        t.description("reason", String.valueOf(reason));
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PseudoRawShutdownEvent that = (PseudoRawShutdownEvent) o;

        // The reason is declared @NotNull, so equals is called on it directly.
        return reason.equals(that.reason);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + reason.hashCode();
        return result;
    }
}
