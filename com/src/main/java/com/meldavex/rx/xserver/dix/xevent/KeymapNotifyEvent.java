/*
 * Keeps a private 32-byte copy of a key bitmap. Equality and hashing go by array content. The raw
 * event is built from a slice of the copy.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawKeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Reports which keys are down. The 32 bytes hold one bit per key code, byte i for key codes 8i
 * to 8i+7; the event carries bytes 1 to 31, key codes 8 to 255.
 */
public class KeymapNotifyEvent extends XEvent {
    @NotNull
    private final byte[] keys;

    public KeymapNotifyEvent(@NotNull final byte[] keys) {
        super(EventCode.KeymapNotify);
        // Arrays.copyOf always yields 32 bytes: a shorter input is zero-padded and a longer one is
        // truncated. Later changes to the caller's array do not reach the event.
        this.keys = Arrays.copyOf(keys, 32);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        // Arrays.equals compares contents, so two events built from separate arrays with the same
        // bits are equal.
        return Arrays.equals(keys, ((KeymapNotifyEvent) o).keys);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Arrays.hashCode(keys);
    }

    @Override
    @NotNull
    public IRawEvent getRawEvent(final int targetClientIndex, final long seqNo) {
        // copyOfRange(keys, 1, 32) gives 31 bytes and drops byte 0, which holds key codes 0 to 7.
        // Unlike the other events here, no sequence number is passed.
        return new RawKeymapNotifyEvent(targetClientIndex, isSendEvent(), Arrays.copyOfRange(keys, 1, 32));
    }
}
