/*
 * Represents a set of mouse buttons holding at most one button code, with a null button meaning
 * empty. Queries compare against the held code. Excluding that code clears it, after which the
 * object stays empty and getSingleCode throws. Overlap checks ask the other set whether it
 * contains this button's code.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SingleButton class implements single mouse button object as a part of all buttons in system.
 */
public class SingleButton extends ButtonsBase implements Serializable {

    public SingleButton(final int code) {
        button = new GrabButtonCode(code);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOverlaps(@NotNull IKeyButtonCodes other) {
        if (other == null) $$$reportNull$$$0(0);
        // The empty test comes first so the null button is never dereferenced. Both sets must then
        // pass isSameTypeOfSet, and finally the other set must contain the code, so button 3
        // against a set containing 3 gives true.
        return !isEmpty() && isSameTypeOfSet(other) && other.containsCode(button.getCode());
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
    public int getSingleCode() {
        if (isEmpty()) {
            throw new IllegalStateException("Invalid call to getSingleCode()");
        }
        return button.getCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAny() {
        // A single button never stands for all buttons, even when empty.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return button == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsCode(final int code) {
        // The code goes through GrabButtonCode.rangeCheck before the empty test, so the check
        // applies even on an empty set.
        GrabButtonCode.rangeCheck(code);
        return !isEmpty() && button.getCode() == code;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void excludeCode(final int code) {
        // Excluding any other code leaves the button in place, while excluding the held one
        // empties the set.
        if (containsCode(code)) {
            button = null;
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

        final SingleButton that = (SingleButton) o;

        // Two empty instances are equal; otherwise comparison defers to GrabButtonCode.equals.
        return button != null ? button.equals(that.button) : that.button == null;

    }

    @Override
    public int hashCode() {
        return button != null ? button.hashCode() : 0;
    }

    @Nullable
    protected GrabButtonCode button;

    private static void $$$reportNull$$$0(int index) {
        // Builds a message naming the other parameter of isOverlaps and throws
        // IllegalArgumentException.
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", new Object[]{"other", "com/meldavex/rx/xserver/dix/grab/keybutton/SingleButton", "isOverlaps"});
        throw new IllegalArgumentException(s);
    }
}
