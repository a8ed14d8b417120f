/*
 * Bits of the hints flags word that say which of the other hint fields MWMHints reads.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

public enum MWMHintsFlag {
    Functions,
    Decorations,
    InputMode,
    Status,
    ;


    public static final int VALID_BITS = Mask.nBits(values().length);
}
