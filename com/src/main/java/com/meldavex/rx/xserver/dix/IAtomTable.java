package com.meldavex.rx.xserver.dix;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lookups by value or ID return null for unknown atoms. The Defined variants are for atoms that
 * must already exist and never return null.
 */
public interface IAtomTable extends Serializable {
    public int getLastAtomID();

    /**
     * Gets an atom with the specified value or null if that atom doesn't exist.
     *
     * @return an atom for the value specified
     * @param value The lookup value.
     */
    @Nullable
    public Atom getAtomByValue(String value);

    /**
     * Gets an atom by ID or null if that atom doesn't exist.
     *
     * @return an atom for the ID specified
     */
    @Nullable
    public Atom getAtom(final int atomID);

    /**
     * Gets an atom with the specified value, which must exist.
     *
     * @return an atom for the value specified
     */
    @NotNull
    public Atom getDefinedAtomByValue(String value);

    /**
     * As {@link #getDefinedAtomByValue(String)} but getting by ID.
     * @param atom the atom ID
     * @return an atom for the ID specified
     */
    @NotNull
    public Atom getDefinedAtom(int atom);
}
