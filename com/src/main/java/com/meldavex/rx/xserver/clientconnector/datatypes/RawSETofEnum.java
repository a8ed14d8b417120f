/*
 * Holds a bit mask whose bits name constants of an enum, leaving storage of the raw int to
 * subclasses through getValue. Every other method reads only getValue and the enum class: hasAny
 * tests overlap with a mask built from the given constants, getSet and validate turn the bits into
 * an EnumSet, and equals and hashCode combine the enum class with the value.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

public abstract class RawSETofEnum<T extends Enum<T>> implements Serializable {

    @NotNull
    private final Class<T> myClass;

    protected RawSETofEnum(@NotNull final Class<T> myClass) {
        this.myClass = myClass;
    }

    public abstract int getValue();

    @SafeVarargs
    public final boolean hasAny(T ... detail) {
        return (getValue() & Enumerations.mask(detail)) != 0;
    }

    public final EnumSet<T> getSet() {
        return Enumerations.toEnumSet(myClass,getValue());
    }

    public final void validate(@NotNull final String protocolFieldName) throws ErrorException {
        try {
            // The set is built only to see whether the conversion throws; an
            // IndexOutOfBoundsException from it is reported as BadValue, carrying the raw mask.
            getSet();
        } catch ( IndexOutOfBoundsException ignore) {
            throw new ErrorException("Invalid bits are specified in the '" + protocolFieldName + "' mask",ErrorCode.BadValue,getValue());
        }
    }

    public final void debugString(@NotNull ProtocolDebugBuilder t, String title) {
        t.enumSet(title, getValue(), myClass);
    }


    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(final Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null || getClass() != obj.getClass() ) {
            return false;
        }
        final RawSETofEnum that = (RawSETofEnum)obj;
        return myClass.equals(that.myClass) && getValue() == that.getValue();
    }

    @Override
    public int hashCode() {
        int result = myClass.hashCode();
        result = 31 * result + getValue();
        return result;
    }
}
