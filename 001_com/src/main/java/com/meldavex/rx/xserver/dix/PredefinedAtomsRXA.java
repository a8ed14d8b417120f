package com.meldavex.rx.xserver.dix;

/**
 * The atoms this server predefines for its clients: those of the core protocol, numbered as the
 * protocol numbers them.
 */
public class PredefinedAtomsRXA {
    public static final IAtomTable TABLE = PredefinedAtomsX.TABLE;

    private PredefinedAtomsRXA() {
    }
}
