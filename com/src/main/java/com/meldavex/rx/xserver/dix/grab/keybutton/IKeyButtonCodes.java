package com.meldavex.rx.xserver.dix.grab.keybutton;

public interface IKeyButtonCodes {
    /**
     * Ignoring error cases, test whether this set and the other set overlap.
     * @param other the other set
     * @return true if the sets are of the same type (all key codes vs all buttons codes) and they share at least one code.
     *         Any compliant implementation of this interface should return FALSE if {@link #isEmpty} is true
     */
    boolean isOverlaps(IKeyButtonCodes other);

    /**
     * True when every code in other is also in this set. Sets of different types never supersede
     * each other.
     */
    boolean isSupercedes(IKeyButtonCodes other);

    boolean isKeys();

    boolean isButtons();

    boolean isMultiple();
    boolean isSingle();

    /**
     * Caller must ensure {@link #isMultiple()} returns false before calling this.
     * @return the single code, an exception will be thrown if this is a multiple set
     */
    int getSingleCode();

    boolean isAny();

    /**
     * Empty is different from any: an empty set contains no codes at all.
     */
    boolean isEmpty();

    boolean containsCode(int adjustedCode);

    /**
     * Removes one code from the set. Removing a code that is absent is a no-op.
     */
    void excludeCode(int adjustedCode);

    int getMinCode();

    int getMaxCode();

    KeyButtonCodesBase.Type getType();


}
