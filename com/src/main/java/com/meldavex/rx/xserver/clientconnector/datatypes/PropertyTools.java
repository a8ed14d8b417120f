/*
 * Static checks for property requests: validateFormat turns the request's format field into a
 * DataFormat, validateCompatibleFormatAndType guards prepend and append against an existing
 * property of another kind, and getRawATOMs turns a list of atoms into protocol atom ids. Each
 * failed check throws an ErrorException that carries the X error code.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.structures.DataFormat;
import com.meldavex.rx.xserver.dix.structures.Property;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks and conversions shared by the requests that change or list properties of windows,
 * input devices and outputs.
 */
public final class PropertyTools {

    /**
     * Never instantiated; every member is static.
     */
    private PropertyTools() {
    }

    /**
     * @param rawFormat the format field of the request: 8, 16 or 32
     * @return the matching data format
     * @throws ErrorException BadValue for any other format
     */
    @NotNull
    public static DataFormat validateFormat(int rawFormat) throws ErrorException {
        switch (rawFormat) {
            case 8:
                return DataFormat.Format8;
            case 16:
                return DataFormat.Format16;
            case 32:
                return DataFormat.Format32;
            default:
                // The bad value is passed along with the error, so a format of 24 yields BadValue
                // carrying 24.
                throw new ErrorException("Bad property format", ErrorCode.BadValue, rawFormat);
        }
    }

    /**
     * Prepend and Append need the existing property, if there is one, to have the same format and
     * type as the new data.
     *
     * @throws ErrorException BadMatch when they differ
     */
    public static void validateCompatibleFormatAndType(@Nullable Property existing, @NotNull DataFormat format, @NotNull Atom type) throws ErrorException {
        // A null existing property leaves nothing to compare, so the check passes; formats are
        // compared by size, and the type must be the same Atom object.
        if (existing != null && (existing.getFormat().getSize() != format.getSize() || existing.getType() != type)) {
            throw new ErrorException("Property format or type does not match", ErrorCode.BadMatch);
        }
    }

    /**
     * @return the atoms in list order, as raw atom ids
     */
    @NotNull
    public static RawATOM[] getRawATOMs(@NotNull List<Atom> atoms) {
        // An empty list gives an empty array.
        RawATOM[] result = new RawATOM[atoms.size()];
        int i = 0;
        for (Atom atom : atoms) {
            result[i++] = new RawATOM(atom.getKey());
        }
        return result;
    }
}
