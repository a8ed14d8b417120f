package com.meldavex.rx.xserver.dix.grab.modifiers;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * This class implements strict canonical canonical bitmask format of a modifier keys combination as
 * it follows from the core protocol of X-Server and Windows systems. The format supposes that every bit
 * is standing for specific modifier, in sequential order: Shift, Lock, Control, Mod1, Mod2, Mod3, Mod4, Mod5.
 */

public class ModifierCombination implements Serializable {

    /**
     * Creates new modifier keys combination object based on a specified value of bit mask.
     *
     * @param value of bitmask of modifiers key to be used by combination. The value must follow the described format.
     */
    public ModifierCombination(final int value) {
        // The final field is assigned before the check. If the check throws, the object never
        // escapes.
        bitmask = value;
        rangeCheck(bitmask, ILLEGALVALUE);
    }

    /**
     * Creates new combination object based on a a set of modifier keys values.
     *
     * @param combinationSet - a collection of ModifierKeyOrButton enum objects to be incorporated within combination.
     */
    public ModifierCombination(final Set<ModifierKeyOrButton> combinationSet) {
        // Mask folds the set into one bitmask. The result gets the same range check, but with the
        // set-specific message.
        bitmask = new Mask(combinationSet).get();
        rangeCheck(bitmask, ILLEGALSET);
    }

    /**
     * Valid values run from 0 to MAXVALUE inclusive. Zero is the combination with no modifier bits
     * set, and negative values are rejected.
     */
    protected static void rangeCheck(final int value, final String message) {
        if (value < 0 ||
            value > MAXVALUE) throw new IllegalArgumentException(message);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    /**
     * Gets a value of modifier keys bitmask.
     *
     * @return int value of combination code in bitmask format, described above.
     */
    public int getValue() {
        return bitmask;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ModifierCombination that = (ModifierCombination) obj;
        // Equality depends only on the bitmask.
        return bitmask == that.bitmask;
    }

    @Override
    public int hashCode() {
        // The bitmask itself serves as the hash, so distinct valid combinations always hash
        // differently.
        return bitmask;
    }

    // Boundaries of the modifier keys bitmask
    protected static final int MAXVALUE = Mask.nBits(ModifierKeyOrButton.Mod5.ordinal() + 1);

    // Messages for the corresponding exceptions
    @NotNull
    protected static final String ILLEGALVALUE = "An illegal bitmask value was given";
    /**
     * ILLEGALSET is used only by the set-based constructor, and ILLEGALVALUE only by the int
     * constructor.
     */
    protected static final String ILLEGALSET = "An illegal set of modifier keys was given";

    // Modifier keys bitmask
    protected final int bitmask;
}
