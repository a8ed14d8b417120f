package com.meldavex.rx.xserver.dix.grab.modifiers;

import org.jetbrains.annotations.NotNull;

/**
 * This is an abstract parent implementation of all modifiers-based grab combinations.
 */
public abstract class CombinationsBase implements IModifiers {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSupersedes(@NotNull IModifiers other) {
        if (other == null) $$$reportNull$$$0(0);
        // "Any" supersedes everything, including another "any" set.
        if (isAny()) {
            return true;
        }
        // A finite set never supersedes "any", even when it explicitly holds every combination.
        if (other.isAny()) {
            return false;
        }
        // Every combination of the other set must be present in this set
        for (int i = 0; i <= ModifierCombination.MAXVALUE; i++) {
            // An empty other set passes every step, so every set supersedes it.
            if (!containsCombination(i) && other.containsCombination(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isSingle() {
        // This simply negates isMultiple, so an emptied single set still reports true.
        return !isMultiple();
    }

    // Templates for error messages
    @NotNull
    protected static final String INVALID_GET_SINGLE_CALL = "Invalid call to getSingleCombination()";

    private static void $$$reportNull$$$0(int index) {
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{"other", "com/meldavex/rx/xserver/dix/grab/modifiers/CombinationsBase", "isSupersedes"});
        throw new IllegalArgumentException(s);
    }
}
