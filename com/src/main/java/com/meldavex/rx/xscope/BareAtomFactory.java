package com.meldavex.rx.xscope;

import com.meldavex.rx.xserver.dix.AtomFactoryBase;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.PredefinedAtomsNONE;

import org.jetbrains.annotations.NotNull;

/**
 * This is an Atom factory used by the raw data file reader.
 * <p>
 * It starts empty, using no predefined atoms.
 */
public class BareAtomFactory extends AtomFactoryBase
{
    /**
     * Create an Atom factory without any predefined Atoms.
     *
     * @return                      The new Atom factory.
     */
    public static BareAtomFactory create()
    {
        // The empty table means the file reader and the grabber hold only the atoms they add
        // through createAtom, in the order they add them.
        return new BareAtomFactory(PredefinedAtomsNONE.TABLE);
    }

    private BareAtomFactory(@NotNull IAtomTable predefinedAtoms)
    {
        super(predefinedAtoms);
    }
}
