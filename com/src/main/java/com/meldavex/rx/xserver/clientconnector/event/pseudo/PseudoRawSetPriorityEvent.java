/*
 * Carries a request to change one client's priority as a raw event whose body is a single INT32.
 * The target client travels as the event's client index, and no sequence number or send-event flag
 * is carried. Equality and hashing add the priority to the fields the base event compares, so two
 * events match only when both the target client and the priority agree.
 */
package com.meldavex.rx.xserver.clientconnector.event.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.event.RawEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the priority of a client. The client index is the client whose priority changes; only the
 * priority travels in the body.
 */
@EventProtocol(value = EventCode.SetPriority, hasSequenceNumber = false, hasSendEvent = false)
public class PseudoRawSetPriorityEvent extends RawEvent
{
    @INT32
    public final int priority;

    public PseudoRawSetPriorityEvent(int targetClientIndex, int priority)
    {
        // The send-event flag is always false here, which matches hasSendEvent = false in the
        // protocol annotation on the class.
        super(targetClientIndex, EventCode.SetPriority, false);
        this.priority = priority;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t)
    {
        t.decimal("priority", priority);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PseudoRawSetPriorityEvent that = (PseudoRawSetPriorityEvent) o;

        return priority == that.priority;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // The priority is folded into the base hash with the usual 31 multiplier, which keeps
        // hashCode consistent with equals.
        result = 31 * result + priority;
        return result;
    }
}
