/*
 * Pairs an XKeySym value with a flag that marks it as implied. equals requires both the value and
 * the flag to match, while isSame compares values only and treats null and NoSymbol alike.
 */
package com.meldavex.rx.xserver.dix.device;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Getter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps an XKeySym value, optionally marked as implied.
 */
public class KeySym implements Serializable {

    /**
     * A single shared NoSymbol instance that is marked as implied.
     */
    @NotNull
    public static final KeySym REPLICATED_NOSYMBOL = new KeySym(XKeySym.XK_NoSymbol, true);

    public static boolean isNoSymbol(@Nullable KeySym symbol) {
        return (symbol == null) || symbol.value.equals(XKeySym.XK_NoSymbol);
    }

    //Helper operation, for cases when we want to see if two keysyms are actually the same; null and NoSymbol count as equal
    public static boolean isSame(KeySym sym1, KeySym sym2) {
        // Examples: null compared with NoSymbol gives true, NoSymbol compared with a real symbol
        // gives false, and the implied flag is never looked at.
        boolean noSym1 = isNoSymbol(sym1);
        boolean noSym2 = isNoSymbol(sym2);
        if (!noSym1 && !noSym2) {
            return sym1.getValue().equals(sym2.getValue());
        }
        return (noSym1 == noSym2);
    }

    @NotNull
    @Getter(AccessLevel.PUBLIC)
    private final XKeySym value;
    @Getter(AccessLevel.PUBLIC)
    private final boolean implied;

    public KeySym(XKeySym value) {
        this(value, false);
    }

    public KeySym(@NotNull XKeySym value, boolean pImplied) {
        this.value = value;
        this.implied = pImplied;
    }

    @Override
    public String toString() {
        // Prints the numeric value in hex, followed by the localized name.
        return "KEYSYM " + Integer.toHexString(value.value) + " (" + value.localizedName + ")" + ((implied) ? " [Implied]" : "");
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        KeySym that = (KeySym) obj;
        // Unlike isSame, two keysyms with the same value are unequal here if only one of them is
        // implied.
        return (implied == that.implied) && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        int result = value.hashCode();
        result = 31 * result + (implied ? 1 : 0);
        return result;
    }
}
