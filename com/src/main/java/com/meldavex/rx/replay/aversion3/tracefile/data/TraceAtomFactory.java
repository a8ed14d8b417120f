/*
 * Exposes an existing atom table through the ClientAtomFactory API while rejecting every change:
 * creating, defining and duplicating atoms all throw IllegalStateException, so the superclass
 * serves reads from the tables passed in.
 */
package com.meldavex.rx.replay.aversion3.tracefile.data;

import com.meldavex.rx.xclients.ClientAtomFactory;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.IAtomTable;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TraceAtomFactory extends ClientAtomFactory {

    public TraceAtomFactory(
            @NotNull IAtomTable predefinedAtoms,
            @NotNull Map<String, Atom> atomTable,
            @NotNull List<Atom> atomList
    ) {
        super(predefinedAtoms, atomTable, atomList);
    }

    @NotNull
    @Override
    public Atom createAtom(String atomName) {
        // Throws for every name, including names already in the table, so callers must not use
        // this to look atoms up.
        throw new IllegalStateException("This object is read-only");
    }

    @Override
    public TraceAtomFactory build() {
        // Any code that duplicates a factory before adding atoms fails here.
        throw new IllegalStateException("There is no point in duplicating this object, since it is read-only");
    }

    @Override
    public void makeAtom(int atomID, String atomName) {
        throw new IllegalStateException("This object is read-only");
    }
}
