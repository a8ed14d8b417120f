/*
 * Immutable value for a font-list notification with the same layout as the catalogue event: a
 * timestamp and two boolean-coded bytes, reported under the FontListNotify code. equals and
 * hashCode compare timestamp, added and deleted by value.
 */
package com.meldavex.rx.fsprotocol.raw.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

import org.jetbrains.annotations.Nullable;

public final class RawFontListNotifyEvent implements RawFontServerEvent {
    /**
     * Kept in a long so unsigned 32-bit timestamps never turn negative.
     */
    @CARD32
    public final long timestamp;
    @CARD8 @ENUM(XBoolean.class)
    public final int added;
    @CARD8 @ENUM(XBoolean.class)
    public final int deleted;
    /**
     * Static padding marker: the annotation reserves 16 bits after the two flag bytes, and no
     * instance stores it.
     */
    @PAD16
    static private final int pad = 0;

    public RawFontListNotifyEvent( long timestamp, int added, int deleted) {
        this.timestamp = timestamp;
        this.added = added;
        this.deleted = deleted;
    }

    public FSEventCode getEventCode() {
        return FSEventCode.FontListNotify;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawFontListNotifyEvent that = (RawFontListNotifyEvent) o;

        if (added != that.added) return false;
        if (deleted != that.deleted) return false;
        if (timestamp != that.timestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // For example, timestamp 0x100000002 folds to 1 XOR 2 = 3 before added and deleted are
        // mixed in.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + added;
        result = 31 * result + deleted;
        return result;
    }
}
