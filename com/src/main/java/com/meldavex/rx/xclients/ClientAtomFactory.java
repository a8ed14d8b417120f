package com.meldavex.rx.xclients;

import com.meldavex.rx.replay.aversion3.tracefile.data.TraceAtomFactory;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.AtomFactoryBase;
import com.meldavex.rx.xserver.dix.IAtomTable;
import com.meldavex.rx.xserver.dix.PredefinedAtomsX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * An atom factory that creates atoms with given numbers, rejecting a different number for an atom that
 * already exists.
 * Consisted a table of atoms including predefined constants, and then added in a table/list combination that
 * overlays the predefined values.
 */
public class ClientAtomFactory extends AtomFactoryBase
{
    /**
     * Starts from the standard predefined X atom table.
     */
    public static ClientAtomFactory create()
    {
        return new ClientAtomFactory(PredefinedAtomsX.TABLE);
    }

    public ClientAtomFactory(@NotNull IAtomTable predefinedAtoms)
    {
        super(predefinedAtoms);
    }

    protected ClientAtomFactory(@NotNull IAtomTable predefinedAtoms, @NotNull Map<String, Atom> atomTable, @NotNull List<Atom> atomList)
    {
        super(predefinedAtoms, atomTable, atomList);
    }

    public TraceAtomFactory build() {
        // The added table and list are copied, so later makeAtom calls do not change the built
        // factory.
        return new TraceAtomFactory(predefinedAtoms, new HashMap<String, Atom>(addedTable), new ArrayList<>(addedList));
    }

    @Override
    @NotNull
    public Atom createAtom(String atomName)
    {
        // Atoms here always need a known number, so callers must use makeAtom instead.
        throw new IllegalStateException("This method prototype should not be used");
    }

    public void makeAtom(int atomID, String atomName)
    {
        Atom atom = getAtomByValue(atomName);

        if (atom != null)
        {
            // Just sanity check now that we're correct
            if (atom.getKey() == atomID) {
                return;
            }

            String message = "A previously defined atom has a different atom number; previous=" + atom.getKey() + ", current=" + atomID + ", name=" + atomName;

            // Names with this prefix may be redefined with a new number. The new atom replaces the
            // name's table entry.
            if ( !atomName.startsWith("_NET_WM_WINDOW_TYPE_") )
                throw new IllegalStateException( message );
        }


        atom = Atom.create(atomID, atomName);
        addedTable.put(atom.getValue(), atom);
        // IDs above the last predefined ID map to list slots starting at 0. For example, if the
        // last predefined ID were 68, atom 70 goes to index 1 and index 0 is padded with null.
        // atomID must be above the last predefined ID.
        int atomListIndex = atomID - predefinedAtoms.getLastAtomID() - 1;

        // Pad the list with nulls up to where we're putting the item (if necessary)
        while (addedList.size() <= atomListIndex)
            addedList.add(null);

        // Finally, assign the value
        addedList.set(atomListIndex, atom);
    }
}
