package com.meldavex.rx.xserver.dix;

import org.jetbrains.annotations.NotNull;

/**
 * Used for internal atom management.
 */
public interface IAtomFactory extends IAtomTable {
    /**
     * @return a new or existing atom with the given string.
     */
    @NotNull
    public Atom createAtom(final String string);

    /**
     * Resets the atom factory.
     */
    public void reset();
}
