/*
 * Resolves the type name of a ServerInterpreted address to a constant by scanning values() without
 * regard to case.
 */
package com.meldavex.rx.xserver.dix;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The types of a ServerInterpreted host address, named by the part before the address's NUL.
 */
public enum ProtocolFamilyInterpreted {
    LOCALUSER,
    LOCALGROUP,
    HOSTNAME,
    IPV6;

    /**
     * @return the type with this name, compared without regard to case, or null for an unknown
     * name.
     */
    @Nullable
    public static ProtocolFamilyInterpreted validate(@Nullable final String name) {
        if (name == null) {
            return null;
        }
        for (final ProtocolFamilyInterpreted type : values()) {
            if (type.name().equals(name.toUpperCase(Locale.ROOT))) {
                return type;
            }
        }
        return null;
    }
}
