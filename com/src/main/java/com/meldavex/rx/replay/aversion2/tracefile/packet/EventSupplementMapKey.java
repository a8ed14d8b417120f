/*
 * Cache key for EventSupplement that pairs an event code with an optional inner code. equals and
 * hashCode treat a null inner code as its own value.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EventSupplementMapKey {
    @NotNull
    private final EventCode eventCode;
    @Nullable
    private final Object innerEventCode;

    EventSupplementMapKey(@NotNull EventCode eventCode, @Nullable Object innerEventCode) {
        this.eventCode = eventCode;
        this.innerEventCode = innerEventCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        EventSupplementMapKey that = (EventSupplementMapKey) obj;
        // The event code is compared by reference, and the inner code by equals. Two null inner
        // codes count as equal.
        return (eventCode == that.eventCode) && (innerEventCode != null ? innerEventCode.equals(that.innerEventCode) : that.innerEventCode == null);
    }

    @Override
    public int hashCode() {
        // Calls eventCode.hashCode() directly, so the event code must not be null. A null inner
        // code adds 0.
        int result = eventCode.hashCode();
        result = 31 * result + (innerEventCode != null ? innerEventCode.hashCode() : 0);
        return result;
    }
}
