/*
 * Immutable keep-alive event that carries only a 32-bit timestamp and reports the KeepAlive code;
 * two instances are equal exactly when their timestamps match.
 */
package com.meldavex.rx.fsprotocol.raw.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;

import org.jetbrains.annotations.Nullable;

public final class RawKeepAliveEvent implements RawFontServerEvent {

    @CARD32
    public final long timestamp;

    public RawKeepAliveEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public FSEventCode getEventCode() {
        return FSEventCode.KeepAlive;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawKeepAliveEvent that = (RawKeepAliveEvent) o;

        if (timestamp != that.timestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high half into the low half. For example, 0x100000002 gives 1 XOR 2 = 3, the
        // same result Long.hashCode would give.
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
