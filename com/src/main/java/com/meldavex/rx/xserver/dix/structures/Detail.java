/*
 * Holds an exact value and a pMask array that both constructors leave null. The modifier-set
 * constructor converts the set through Mask.get() and narrows the result to short.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class Detail {
    public final short exact;
    @Nullable
    public final Mask[] pMask;

    public Detail(short pExact) {
        this.exact = pExact;
        this.pMask = null;
    }

    public Detail(Set<ModifierKeyOrButton> modifiers) {
        this.exact = (short) new Mask(modifiers).get();
        this.pMask = null;
    }
}
