/*
 * Holds one font property as an atom name paired with a 32-bit value, and writes it into a
 * ProtocolDebugBuilder. A property value can be either a plain number or an atom id. To tell
 * which, debugString resolves the name atom through the builder's context atom factory and checks
 * the result against a fixed list of numeric property names. Listed names print the value as a
 * decimal; all other names look the value up as an atom. The static debugFontProperties runs that
 * output over a whole array, and equals and hashCode treat two properties as equal when both name
 * and value match.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawFONTPROP implements Serializable {

    public final @NotNull RawATOM name ;
    public final @CARD32 @BLOCKSIZE(8) int value;

    /**
     * Hands the array to the builder's iteration with the labels "properties" and "property". The
     * callback casts each element back to RawFONTPROP, so the array must hold only this type, and
     * the index argument is not used.
     */
    public static void debugFontProperties(final ProtocolDebugBuilder t, final RawFONTPROP[] properties) {
        t.iteration("properties", "property", properties, new IArrayElementDebug() {
            @Override
            public void debugElement(final int i, final Object o) {
                ((RawFONTPROP)o).debugString(t);
            }
        });
    }

    public RawFONTPROP(@NotNull final RawATOM name, final int value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The name is written before the value, and the numeric-or-atom decision is made again on
     * every call by resolving the name atom anew.
     */
    public void debugString(final ProtocolDebugBuilder t) {
        name.debugString(t, "name");
        // Example: a property named POINT_SIZE with value 120 prints as decimal 120. A name absent
        // from the list sends 120 to the atom branch, as does a name whose atom is not found and
        // so yields an empty string.
        if (knownIntegerProperties.contains(getNameString(t))) {
            t.decimal("value", value);
        } else {
            // The value is treated as an atom id here and resolved through the same atom factory
            // used for the name.
            t.atom("value", t.getContext().atomFactory.getAtom(value), value);
        }
    }

    /**
     * Returns an empty string when the atom factory has no atom for the name id, and no entry in
     * the known list matches an empty string.
     */
    private String getNameString(final ProtocolDebugBuilder t) {
        Atom nameAtom = t.getContext().atomFactory.getAtom(name.value);
        return nameAtom == null ? "" : nameAtom.getValue();
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RawFONTPROP that = (RawFONTPROP) obj;

        // Compares the primitive value first and only then the name through RawATOM.equals.
        if (value != that.value) {
            return false;
        }
        if (!name.equals(that.name)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals with the multiply-by-31 scheme, so equal
        // properties hash alike.
        int result = name.hashCode();
        result = 31 * result + value;
        return result;
    }

    /**
     * Exact, case-sensitive names of the 54 properties whose values are shown as numbers; contains
     * scans the list linearly.
     */
    private static final @NotNull List<String> knownIntegerProperties ;

    static {
        // Filled once when the class loads; nothing else in the class adds to or removes from the
        // list.
        knownIntegerProperties = new ArrayList<String>();
        knownIntegerProperties.add("PIXEL_SIZE");
        knownIntegerProperties.add("POINT_SIZE");
        knownIntegerProperties.add("RESOLUTION_X");
        knownIntegerProperties.add("RESOLUTION_Y");
        knownIntegerProperties.add("AVERAGE_WIDTH");
        knownIntegerProperties.add("RAW_ASCENT");
        knownIntegerProperties.add("RAW_DESCENT");
        knownIntegerProperties.add("RAW_PIXEL_SIZE");
        knownIntegerProperties.add("RAW_POINT_SIZE");
        knownIntegerProperties.add("RAW_AVERAGE_WIDTH");
        knownIntegerProperties.add("MIN_SPACE");
        knownIntegerProperties.add("NORM_SPACE");
        knownIntegerProperties.add("MAX_SPACE");
        knownIntegerProperties.add("END_SPACE");
        knownIntegerProperties.add("AVG_CAPITAL_WIDTH");
        knownIntegerProperties.add("AVG_LOWERCASE_WIDTH");
        knownIntegerProperties.add("QUAD_WIDTH");
        knownIntegerProperties.add("FIGURE_WIDTH");
        knownIntegerProperties.add("SUPERSCRIPT_X");
        knownIntegerProperties.add("SUPERSCRIPT_Y");
        knownIntegerProperties.add("SUBSCRIPT_X");
        knownIntegerProperties.add("SUBSCRIPT_Y");
        knownIntegerProperties.add("SUPERSCRIPT_SIZE");
        knownIntegerProperties.add("SUBSCRIPT_SIZE");
        knownIntegerProperties.add("SMALL_CAP_SIZE");
        knownIntegerProperties.add("UNDERLINE_POSITION");
        knownIntegerProperties.add("UNDERLINE_THICKNESS");
        knownIntegerProperties.add("STRIKEOUT_ASCENT");
        knownIntegerProperties.add("STRIKEOUT_DESCENT");
        knownIntegerProperties.add("CAP_HEIGHT");
        knownIntegerProperties.add("X_HEIGHT");
        knownIntegerProperties.add("RAW_MIN_SPACE");
        knownIntegerProperties.add("RAW_NORM_SPACE");
        knownIntegerProperties.add("RAW_MAX_SPACE");
        knownIntegerProperties.add("RAW_END_SPACE");
        knownIntegerProperties.add("RAW_AVG_CAPITAL_WIDTH");
        knownIntegerProperties.add("RAW_AVG_LOWERCASE_WIDTH");
        knownIntegerProperties.add("RAW_QUAD_WIDTH");
        knownIntegerProperties.add("RAW_FIGURE_WIDTH");
        knownIntegerProperties.add("RAW_SUPERSCRIPT_X");
        knownIntegerProperties.add("RAW_SUPERSCRIPT_Y");
        knownIntegerProperties.add("RAW_SUBSCRIPT_X");
        knownIntegerProperties.add("RAW_SUBSCRIPT_Y");
        knownIntegerProperties.add("RAW_SUPERSCRIPT_SIZE");
        knownIntegerProperties.add("RAW_SUBSCRIPT_SIZE");
        knownIntegerProperties.add("RAW_SMALL_CAP_SIZE");
        knownIntegerProperties.add("RAW_UNDERLINE_POSITION");
        knownIntegerProperties.add("RAW_UNDERLINE_THICKNESS");
        knownIntegerProperties.add("RAW_STRIKEOUT_ASCENT");
        knownIntegerProperties.add("RAW_STRIKEOUT_DESCENT");
        knownIntegerProperties.add("RAW_CAP_HEIGHT");
        knownIntegerProperties.add("RAW_X_HEIGHT");
        knownIntegerProperties.add("WEIGHT");
        knownIntegerProperties.add("RESOLUTION");
    }
}
