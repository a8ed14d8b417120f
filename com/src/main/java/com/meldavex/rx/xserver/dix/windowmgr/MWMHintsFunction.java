/*
 * Window functions a client allows; MWMHintsDecoration ties three decorations to Resize, Minimize
 * and Maximize.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

public enum MWMHintsFunction {
    /** Stands for every function */
    All,
    Resize,
    Move,
    Minimize,
    Maximize,
    Close,
    ;


    public static final int VALID_BITS = Mask.nBits(values().length);
}
