/*
 * Represents a set of pointer buttons either as any button, when the mask is null, or as a bitmask
 * in which bit n stands for button n. excludeCode first turns an any set into an explicit mask of
 * buttons 1 through 5 and then clears a bit, so the set only ever shrinks.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import com.meldavex.rx.xserver.dix.structures.Mask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MultipleButtons extends ButtonsBase implements Serializable {
    @Nullable
    protected Mask bits = null;

    public MultipleButtons() {
    }

    @Override
    public boolean isMultiple() { return true; }

    @Override
    public int getSingleCode() {
        throw new IllegalStateException(INVALID_GET_SINGLE_CALL);
    }

    @Override
    public boolean isAny() { return bits == null; }

    /**
     * An any set is never empty; a mask set becomes empty once all its bits are cleared.
     */
    @Override
    public boolean isEmpty() { return !isAny() && bits.get() == 0; }

    @Override
    public boolean containsCode(int code) {
        GrabButtonCode.rangeCheck(code);
        // A code outside 0 to 5 throws before the mask is read.
        return isAny() || bits.isSet(bitmask(code));
    }

    @Override
    public void excludeCode(int code) {
        GrabButtonCode.rangeCheck(code);
        if (isAny()) {
            bits = new Mask(0);
            for (int i = GrabButtonCode.MINCODE; i <= GrabButtonCode.MAXCODE; ++i) {
                bits.or(bitmask(i));
            }
        }
        bits.set(new Mask(bits.get() & ~bitmask(code)));
    }

    /**
     * Button n uses bit n; for example, button 3 gives 8, and the full set 1 to 5 gives 62.
     */
    static protected int bitmask(int code) { return 1 << code; }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultipleButtons that = (MultipleButtons) o;

        return bits != null ? bits.equals(that.bits) : that.bits == null;

    }

    @Override
    public int hashCode() {
        return bits != null ? bits.hashCode() : 0;
    }
}
