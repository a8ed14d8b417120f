/*
 * Gives an atom table whose lookups all miss: the empty name list makes getLastAtomID 0 and every
 * getAtom and getAtomByValue return null.
 */
package com.meldavex.rx.xserver.dix;

/**
 * An atom table without predefined atoms: every atom of a factory built on it is one it added.
 */
public class PredefinedAtomsNONE extends PredefinedAtomsX {
    public static final IAtomTable TABLE = new PredefinedAtomsNONE();

    private PredefinedAtomsNONE() {
        super();
    }
}
