/*
 * Maps a numeric font-server event code to its enum constant by ordinal, so the declaration order
 * of the constants fixes each code.
 */
package com.meldavex.rx.fsprotocol.raw.event;

import org.jetbrains.annotations.Nullable;

public enum FSEventCode {
    KeepAlive,
    CatalogueListNotify,
    FontListNotify;

    private static final FSEventCode[] values = values();

    @Nullable
    public static FSEventCode getEventCode(int kEventCode) {
        // Codes below 0, or 3 and above, give null rather than an exception.
        if (kEventCode >= 0 && kEventCode < values.length)
            return values[kEventCode];
        return null;
    }
}
