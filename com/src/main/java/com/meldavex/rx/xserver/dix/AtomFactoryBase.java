package com.meldavex.rx.xserver.dix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implementation of a factory/table/list for Atoms.
 */
public abstract class AtomFactoryBase implements IAtomFactory {
  protected static final Logger logger = LogManager.getLogger();
  @NotNull
  protected final IAtomTable predefinedAtoms;
  @NotNull
  protected final Map<String, Atom> addedTable;
  @NotNull
  protected final List<Atom> addedList;

  /**
   * Construct an AtomFactory using the provided predefined atom table but no added table/list combo.
   *
   * @param predefinedAtoms Table of pre-existing atoms.
   */
  public AtomFactoryBase(@NotNull final IAtomTable predefinedAtoms) {
    // Starts with an empty added table and list, so the first created atom follows the last
    // predefined one.
    this(predefinedAtoms, new HashMap<String, Atom>(), new ArrayList<Atom>());
  }

  /**
   * Construct an AtomFactory using the provided predefined atom table and starting values for the added table/list combo.
   *
   * @param predefinedAtoms Table of pre-existing atoms.
   * @param atomTable       Table of added atoms where the key is the textual value of the atom.  Must not be null.
   * @param atomList        List of Atoms added in this factory.  Must not be null.
   */
  public AtomFactoryBase(@NotNull final IAtomTable predefinedAtoms, @NotNull final Map<String, Atom> atomTable, @NotNull final List<Atom> atomList) {
    // The given map and list are kept by reference, so the caller and this factory share them.
    this.predefinedAtoms = predefinedAtoms;
    this.addedTable = atomTable;
    this.addedList = atomList;
  }

  /**
   * @see IAtomFactory#createAtom
   */
  @NotNull
  public Atom createAtom(final String atomName) {
    // Returning an existing atom means a name always maps to the same ID.
    Atom atom = getAtomByValue(atomName);
    if (atom == null) {
      // Always add 1 since atoms start at 1, not 0
      atom = Atom.create(getLastAtomID() + 1, atomName);
      // The list position encodes the ID and the table gives lookup by name, so both must be
      // updated together.
      addedList.add(atom);
      addedTable.put(atom.getValue(), atom);
      logger.debug("Created atom {}: {}", atom.getKey(), atom.getValue());
    }
    return atom;
  }

  /**
   * @see IAtomTable#reset
   */
  @Override
  public void reset() {
    // Only added atoms are dropped. The next created ID restarts at the predefined last ID plus
    // one.
    addedList.clear();
    addedTable.clear();
  }

  /**
   * @see IAtomTable#getAtom
   */
  @Nullable
  public Atom getAtom(final int atomID) {
    Atom result = predefinedAtoms.getAtom(atomID);
    // ID 0 and negative IDs skip the added list and give null.
    if (result == null && atomID > 0) {
      // If the predefined atoms could not find the requested ID, then
      // scan the added array for an atom with the desired id, but first
      // find the relative index by subtracting the predefined table's items.
      int addedAtomIndex = atomID - predefinedAtoms.getLastAtomID();
      addedAtomIndex--;     // Since atoms are 1 based and lists are 0 based
      // IDs past the last added atom give null.
      if (addedAtomIndex < addedList.size()) {
        result = addedList.get(addedAtomIndex);
      } else {
        result = null;
      }
    }
    return result;
  }

  /**
   * @see IAtomTable#getDefinedAtom
   */
  @NotNull
  public Atom getDefinedAtom(final int atomID) {
    Atom result = getAtom(atomID);
    if (result == null) {
      // This is the throwing variant of getAtom, for callers that require the atom to exist.
      throw new RuntimeException("Atom " + atomID + " is not defined");
    }
    return result;
  }

  /**
   * @see IAtomTable#getAtomByValue
   */
  @Nullable
  public Atom getAtomByValue(final String atomName) {
    Atom result = predefinedAtoms.getAtomByValue(atomName);
    if (result == null) {
      result = addedTable.get(atomName);
    }
    return result;
  }

  /**
   * @see IAtomTable#getDefinedAtomByValue
   */
  @NotNull
  public Atom getDefinedAtomByValue(final String atomName) {
    Atom atom = getAtomByValue(atomName);
    if (atom == null) {
      throw new RuntimeException("Atom '" + atomName + "' is not defined");
    }
    return atom;
  }

  /**
   * @see IAtomTable#getLastAtomID
   */
  public int getLastAtomID() {
    // This table must add the number of added atoms to the number of predefined ones.
    return predefinedAtoms.getLastAtomID() + addedList.size();
  }

  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    AtomFactoryBase that = (AtomFactoryBase)obj;
    // Compares the added atoms in order together with the predefined table.
    return addedList.equals(that.addedList) &&
             addedTable.equals(that.addedTable) &&
             predefinedAtoms.equals(that.predefinedAtoms);
  }

  /**
   * Make sure that all members are used to compute a hash code.
   */
  public int hashCode() {
    int result = predefinedAtoms.hashCode();
    result = 31 * result + addedTable.hashCode();
    result = 31 * result + addedList.hashCode();
    return result;
  }
}
