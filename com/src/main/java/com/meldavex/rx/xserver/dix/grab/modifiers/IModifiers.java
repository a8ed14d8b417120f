package com.meldavex.rx.xserver.dix.grab.modifiers;

/**
 * This is a set of modifier combinations, each an int bitmask. The set can only shrink:
 * excludeCombination removes entries, and nothing here adds them. In the implementations, "any"
 * and "empty" are mutually exclusive. An "any" set contains every combination.
 * getSingleCombination throws for multiple sets and for emptied single sets. isSingle is derived
 * from isMultiple, not from the current element count.
 */
public interface IModifiers {
    /**
     * Checks that this set of combinations overlaps with a specified set of combinations or not.
     * There is overlap if is at least one combination which is a member of both sets.
     *
     * @param other - an object of IModifiers type.
     * @return true if overlap is exists, false otherwise.
     */
    boolean isOverlaps(IModifiers other);

    /**
     * Checks that this set of combinations supersedes with a specified set of combinations or not.
     * It is assumed that supersedes means that every combination set2 has a double with equal value in set 1
     *
     * @param other - an object of IModifiers type.
     * @return true if supersedes is existed, false otherwise.
     */
    boolean isSupersedes(IModifiers other);

    /**
     * Checks is an object acts as a container for multiple combinations of modifier keys/buttons.
     *
     * @return true for a container of multiple combinations, false otherwise
     */
    boolean isMultiple();

    /**
     * Checks is an object acts as a container for single combination of modifier keys/buttons.
     *
     * @return true if there is single one combination, false otherwise
     */
    boolean isSingle();

    /**
     * Retrieves combination code in a canonical bitmask format which complies to core protocol
     * of X-Server and Windows systems. The format supposes that every bit is standing for specific modifier,
     * in sequential order:
     *      Shift, Lock, Control, Mod1, Mod2, Mod3, Mod4, Mod5.
     *
     * @return int value of combination code in a bitmask of 8 bits.
     * @throws java.lang.IllegalStateException - in case of parallel set which does not include any elements
     * or includes two and more elements.
     */
    int getSingleCombination();

    /**
     * Checks is an object acts as a container for all available combinations of modifier keys/buttons.
     *
     * @return true if object works with all combinations, false otherwise.
     */
    boolean isAny();

    /**
     * Checks is an object empty or not.
     *
     * @return true if there is no any combination, false otherwise.
     */
    boolean isEmpty();

    /**
     * Checks is combinations set contains specified combination code.
     *
     * @param combination - int value of combination code in bitmask format, described above.
     * @return true if code is included to this set of combinations, false otherwise.
     */
    boolean containsCombination(int combination);

    /**
     * Excludes specified combination from a set of combinations.
     *
     * @param combination - int value of combination code in bitmask format, described above.
     */
    void excludeCombination(int combination);
}
