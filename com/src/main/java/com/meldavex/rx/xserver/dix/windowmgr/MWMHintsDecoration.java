/*
 * Lists the Motif decorations. ResizeHandle, Minimize and Maximize name the function MWMHints
 * requires before keeping them, and the rest need none; All is a marker that getEveryDecoration
 * leaves out.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

import com.meldavex.rx.xserver.dix.structures.Mask;

import org.jetbrains.annotations.Nullable;

public enum MWMHintsDecoration {
    All,
    Border,
    ResizeHandle(MWMHintsFunction.Resize),
    Title,
    Menu,
    Minimize(MWMHintsFunction.Minimize),
    Maximize(MWMHintsFunction.Maximize);


    public static final int VALID_BITS = Mask.nBits(values().length);

    private MWMHintsDecoration() {
        this((MWMHintsFunction) null);
    }

    private MWMHintsDecoration(@Nullable MWMHintsFunction func) {
        this.func = func;
    }

    public MWMHintsFunction getFunc() {
        return func;
    }

    private final MWMHintsFunction func;

}
