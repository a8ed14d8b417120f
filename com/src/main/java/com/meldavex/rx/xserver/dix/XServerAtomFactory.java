/*
 * Builds atom factories seeded with the PredefinedAtomsRXA table; outside code must call create,
 * since the constructor is private.
 */
package com.meldavex.rx.xserver.dix;

import org.jetbrains.annotations.NotNull;

public class XServerAtomFactory extends AtomFactoryBase {

    public static XServerAtomFactory create() {
        return new XServerAtomFactory(PredefinedAtomsRXA.TABLE);
    }

    private XServerAtomFactory(@NotNull IAtomTable predefinedAtoms) {
        super(predefinedAtoms);
    }

}
