/*
 * Maps a family code from the wire to its constant by ordinal.
 */
package com.meldavex.rx.xserver.dix;

import org.jetbrains.annotations.Nullable;

/**
 * The host address families of the protocol. The ordinal is the family code on the wire, so the
 * order of the constants must not change: Internet is 0, ServerInterpreted 5, InternetV6 6.
 * The two reserved families after them mark clients of this machine and of the server itself.
 */
public enum ProtocolFamilyEnum {
    Internet,
    DECnet,
    Chaos,
    RESERVED3,
    RESERVED4,
    ServerInterpreted,
    InternetV6,
    RESERVED_LOCAL,
    RESERVED_INTERNAL;

    /**
     * @return the family with this code, or null for a code no family has.
     */
    @Nullable
    public static ProtocolFamilyEnum factory(final int family) {
        final ProtocolFamilyEnum[] values = values();
        // The bounds check turns an unknown code into null: 5 gives ServerInterpreted, while 9 or
        // -1 give null.
        return family >= 0 && family < values.length ? values[family] : null;
    }
}
