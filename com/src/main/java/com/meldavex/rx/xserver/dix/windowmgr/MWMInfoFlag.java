/*
 * Startup flags of _MOTIF_WM_INFO; MWMInfo builds its word as 1 shifted left by the flag's
 * ordinal.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

public enum MWMInfoFlag {
    StartupStandard,
    StartupCustom;


    public static final int VALID_BITS = Mask.nBits(values().length);
}
