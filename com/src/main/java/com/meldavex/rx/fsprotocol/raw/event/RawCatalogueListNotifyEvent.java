/*
 * Immutable value holding one catalogue-list notification: a timestamp plus two boolean-coded
 * bytes, always tagged with the CatalogueListNotify code. The field annotations describe the wire
 * layout, and equals and hashCode compare all three fields by value.
 */
package com.meldavex.rx.fsprotocol.raw.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.dix.structures.XBoolean;

import org.jetbrains.annotations.Nullable;

public final class RawCatalogueListNotifyEvent implements RawFontServerEvent {

    /**
     * Kept in a long so the full unsigned 32-bit range stays non-negative.
     */
    @CARD32
    public final long timestamp;
    /**
     * Stored as an int holding an XBoolean value, so equality is plain integer comparison.
     */
    @CARD8
    @ENUM(XBoolean.class)
    public final int added;
    @CARD8
    @ENUM(XBoolean.class)
    public final int deleted;
    /**
     * Static, so it holds no instance data; its annotation marks 16 bits of padding after the two
     * CARD8 fields.
     */
    @PAD16
    static private final int pad = 0;

    public RawCatalogueListNotifyEvent(long timestamp, int added, int deleted) {
        this.timestamp = timestamp;
        this.added = added;
        this.deleted = deleted;
    }

    public FSEventCode getEventCode() {
        return FSEventCode.CatalogueListNotify;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawCatalogueListNotifyEvent that = (RawCatalogueListNotifyEvent) o;

        if (added != that.added) return false;
        if (deleted != that.deleted) return false;
        if (timestamp != that.timestamp) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high and low halves of the timestamp, so bits above 31 still affect the hash;
        // added and deleted are then mixed in with the usual multiplier of 31.
        int result = (int) (timestamp ^ (timestamp >>> 32));
        result = 31 * result + added;
        result = 31 * result + deleted;
        return result;
    }
}
