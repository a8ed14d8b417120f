/*
 * Supplies set logic shared by key, button and enter/focus code sets, built on the membership
 * queries that subclasses implement. isSupercedes and isOverlaps first require equal types, then
 * short-circuit on the any flag. Otherwise they scan every code from getMinCode to getMaxCode and
 * call containsCode on both sets.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import org.jetbrains.annotations.NotNull;

/** The base of a union of KeyCodes or Button codes
 */
public abstract class KeyButtonCodesBase implements IKeyButtonCodes {
    public enum Type {
        KEY, BUTTON, ENTERFOCUS
    }

    @NotNull protected static final String INVALID_GET_SINGLE_CALL = "Invalid call to getSingleCode()";

    @Override
    public final boolean isSupercedes(IKeyButtonCodes other) {
        boolean result;
        if (!isSameTypeOfSet(other)) {
            result = false;
        } else {
            // An any set supersedes every set of its type, and a non-any set never supersedes an
            // any set.
            if (isAny()) {
                result = true;
            } else if (other.isAny()) {
                result = false;
            } else {
                // Fails as soon as a code in range is in the other set but missing here; for
                // example, buttons {1,3} supersede {3} but not {2,3}.
                boolean haveAllInOther = true;
                for (int i = getMinCode(); i <= getMaxCode(); ++i) {
                    if (!containsCode(i) && other.containsCode(i)) {
                        haveAllInOther = false;
                        break;
                    }
                }
                result = haveAllInOther;
            }
        }
        return result;
    }

    protected boolean isSameTypeOfSet(IKeyButtonCodes other) {
        return this.getType() == other.getType();
    }

    @Override
    public boolean isOverlaps(@NotNull IKeyButtonCodes other) {
        boolean result;
        if (!isSameTypeOfSet(other)) {
            result = false;
        } else if (isEmpty() || other.isEmpty()) {
            result = false;
        } else {
            if (isAny() || other.isAny()) {
                result = true;
            } else {
                boolean codeOverlap = false;
                for (int i = getMinCode(); i <= getMaxCode(); ++i) {
                    if (containsCode(i) && other.containsCode(i)) {
                        codeOverlap = true;
                        break;
                    }
                }
                result = codeOverlap;
            }
        }
        return result;
    }

    /**
     * Any type other than KEY, including ENTERFOCUS, counts as buttons.
     */
    @Override
    public final boolean isButtons() { return !isKeys(); }

    @Override
    public final boolean isSingle() { return !isMultiple(); }

    @Override
    public boolean isKeys() { return getType() == Type.KEY; }

}
