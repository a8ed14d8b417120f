/*
 * Represents a set of modifier combinations holding at most one ModifierCombination, with null
 * meaning empty. The constructor turns a set of modifiers into a bitmask through
 * ModifierCombination, which throws IllegalArgumentException when the mask falls outside 0 to
 * MAXVALUE. Overlap asks the other set about this bitmask, and supersession comes from the
 * inherited loop in CombinationsBase driven by containsCombination and isAny. Excluding the held
 * combination empties the object for good.
 */
package com.meldavex.rx.xserver.dix.grab.modifiers;

import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleModifierCombination extends CombinationsBase implements Serializable {

    /**
     * Constructs an instance of combinations of modifier keys - a single one.
     *
     * @param pModifiers - a set of modifier keys/buttons to be incorporated into this combination
     */
    public SingleModifierCombination(final Set<ModifierKeyOrButton> pModifiers) {
        modifiers = new ModifierCombination(pModifiers);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOverlaps(@NotNull IModifiers other) {
        if (other == null) $$$reportNull$$$0(0);
        // Testing the other set for this one bitmask works for both single and multiple others,
        // and an empty instance overlaps nothing.
        return !isEmpty() && other.containsCombination(modifiers.getValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isMultiple() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSingleCombination() {
        // After the combination has been excluded there is nothing to return, so the call fails
        // with IllegalStateException.
        if (isEmpty()) {
            throw new IllegalStateException(INVALID_GET_SINGLE_CALL);
        }
        return modifiers.getValue();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAny() {
        // A single combination never stands for all combinations.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return modifiers == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsCombination(final int combination) {
        // The bitmask field is read directly, and any other value, including an out-of-range one,
        // simply yields false.
        return !isEmpty() && modifiers.bitmask == combination;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void excludeCombination(final int combination) {
        // Only an exact match clears the combination, and other values leave it in place.
        if (containsCombination(combination)) {
            modifiers = null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final SingleModifierCombination that = (SingleModifierCombination) o;

        // Empty instances equal each other; otherwise ModifierCombination equality compares
        // bitmasks.
        return modifiers != null ? modifiers.equals(that.modifiers) : that.modifiers == null;
    }

    @Override
    public int hashCode() {
        // The hash is the bitmask itself, or zero when empty, matching equals.
        return modifiers != null ? modifiers.hashCode() : 0;
    }

    @Nullable
    protected ModifierCombination modifiers;

    private static void $$$reportNull$$$0(int index) {
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{"other", "com/meldavex/rx/xserver/dix/grab/modifiers/SingleModifierCombination", "isOverlaps"});
        throw new IllegalArgumentException(s);
    }
}
