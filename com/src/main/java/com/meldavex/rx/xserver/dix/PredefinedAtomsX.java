/*
 * Holds an atom table built once from a list of names: the constructor gives names[i] the id i + 1
 * and keeps the atoms both in an array for lookup by id and in a map for lookup by name.
 * Subclasses pass longer lists, and neither structure changes after construction.
 */
package com.meldavex.rx.xserver.dix;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The atoms that the core X protocol predefines, numbered from 1 in protocol order.
 */
public class PredefinedAtomsX implements IAtomTable {
    /**
     * The names of the core predefined atoms; the atom of names[i] is i + 1.
     */
    protected static final String[] CORE_NAMES = {
            "PRIMARY", "SECONDARY", "ARC", "ATOM", "BITMAP", "CARDINAL", "COLORMAP", "CURSOR", "CUT_BUFFER0",
            "CUT_BUFFER1", "CUT_BUFFER2", "CUT_BUFFER3", "CUT_BUFFER4", "CUT_BUFFER5", "CUT_BUFFER6", "CUT_BUFFER7",
            "DRAWABLE", "FONT", "INTEGER", "PIXMAP", "POINT", "RECTANGLE", "RESOURCE_MANAGER", "RGB_COLOR_MAP", "RGB_BEST_MAP",
            "RGB_BLUE_MAP", "RGB_DEFAULT_MAP", "RGB_GRAY_MAP", "RGB_GREEN_MAP", "RGB_RED_MAP", "STRING", "VISUALID",
            "WINDOW", "WM_COMMAND", "WM_HINTS", "WM_CLIENT_MACHINE", "WM_ICON_NAME", "WM_ICON_SIZE", "WM_NAME",
            "WM_NORMAL_HINTS", "WM_SIZE_HINTS", "WM_ZOOM_HINTS", "MIN_SPACE", "NORM_SPACE", "MAX_SPACE", "END_SPACE",
            "SUPERSCRIPT_X", "SUPERSCRIPT_Y", "SUBSCRIPT_X", "SUBSCRIPT_Y", "UNDERLINE_POSITION",
            "UNDERLINE_THICKNESS", "STRIKEOUT_ASCENT", "STRIKEOUT_DESCENT", "ITALIC_ANGLE", "X_HEIGHT", "QUAD_WIDTH",
            "WEIGHT", "POINT_SIZE", "RESOLUTION", "COPYRIGHT", "NOTICE", "FONT_NAME", "FAMILY_NAME", "FULL_NAME",
            "CAP_HEIGHT", "WM_CLASS", "WM_TRANSIENT_FOR"
    };

    public static final IAtomTable TABLE = new PredefinedAtomsX(CORE_NAMES);

    /**
     * atoms[id - 1] is the atom with that id, so the array length is also the last predefined id.
     */
    @NotNull
    private final Atom[] atoms;
    /**
     * A name listed twice maps to its later id here, while getAtom still returns an atom for both
     * ids.
     */
    @NotNull
    private final Map<String, Atom> byValue = new HashMap<String, Atom>();

    protected PredefinedAtomsX(@NotNull final String... names) {
        atoms = new Atom[names.length];
        for (int i = 0; i < names.length; i++) {
            atoms[i] = Atom.create(i + 1, names[i]);
            byValue.put(names[i], atoms[i]);
        }
    }

    public int getLastAtomID() {
        return atoms.length;
    }

    @Nullable
    public Atom getAtomByValue(final String value) {
        return byValue.get(value);
    }

    @Nullable
    public Atom getAtom(final int atomID) {
        // Ids start at 1, so 0, negative ids and ids past the end, such as 69 in the core table,
        // give null rather than an index exception.
        return atomID >= 1 && atomID <= atoms.length ? atoms[atomID - 1] : null;
    }

    @NotNull
    public Atom getDefinedAtomByValue(final String value) {
        final Atom atom = getAtomByValue(value);
        // The Defined variants turn a miss into a RuntimeException naming the value or id, for
        // callers that require the atom to exist.
        if (atom == null) {
            throw new RuntimeException("Atom '" + value + "' is not defined");
        }
        return atom;
    }

    @NotNull
    public Atom getDefinedAtom(final int atomID) {
        final Atom atom = getAtom(atomID);
        if (atom == null) {
            throw new RuntimeException("Atom " + atomID + " is not defined");
        }
        return atom;
    }
}
