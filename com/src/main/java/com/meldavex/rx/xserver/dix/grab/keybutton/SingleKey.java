/*
 * Represents a set of keyboard keys holding at most one key code, stored as a GrabKeyCode built
 * from a KeyCode value, with null meaning empty. Membership, overlap and single-code queries all
 * compare against that one code. Excluding it nulls the field, so the object cannot regain a key
 * afterwards. Null arguments to the constructor and isOverlaps are reported through a shared
 * helper that throws IllegalArgumentException.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import com.meldavex.rx.xserver.dix.device.deviceclass.KeyCode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SingleKey class implements operations with single key.
 */
public class SingleKey extends KeysBase implements Serializable {

    /**
     * Creates new SingleKey object with a specified key code.
     *
     * @param pKey - required key code in a format OF KeyCode type
     */
    public SingleKey(@NotNull KeyCode pKey) {
        if (pKey == null) $$$reportNull$$$0(0);
        // Only the KeyCode's integer value is kept, wrapped in a new GrabKeyCode.
        key = new GrabKeyCode(pKey.getValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isOverlaps(@NotNull IKeyButtonCodes other) {
        if (other == null) $$$reportNull$$$0(1);
        // Short-circuit order matters here: the empty test guards the dereference of key, and the
        // type check runs before the other set is asked about the code.
        return !isEmpty() && isSameTypeOfSet(other) && other.containsCode(key.getCode());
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
        // Once the key has been excluded there is no code to return, so the call fails with
        // IllegalStateException.
        if (isEmpty()) {
            throw new IllegalStateException("Invalid call to getSingleCode()");
        }
        return key.getCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAny() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return key == null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsCode(final int code) {
        // The range check applies even when the set is empty.
        GrabKeyCode.rangeCheck(code);
        return !isEmpty() && key.getCode() == code;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void excludeCode(final int code) {
        // containsCode range-checks the code first, and only an exact match clears the key.
        if (containsCode(code)) {
            key = null;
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

        final SingleKey singleKey = (SingleKey) o;

        // Empty instances equal each other; otherwise equality follows GrabKeyCode.equals.
        return key != null ? key.equals(singleKey.key) : singleKey.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }

    @Nullable
    protected GrabKeyCode key;

    private static void $$$reportNull$$$0(int index) {
        Object[] objArray = new Object[3];
        // Index 0 falls to the default branch and names pKey of the constructor, while index 1
        // names other of isOverlaps.
        switch (index) {
            default:
                objArray[0] = "pKey";
                break;
            case 1:
                objArray[0] = "other";
                break;
        }
        objArray[1] = "com/meldavex/rx/xserver/dix/grab/keybutton/SingleKey";
        switch (index) {
            default:
                objArray[2] = "<init>";
                break;
            case 1:
                objArray[2] = "isOverlaps";
                break;
        }
        String s = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", objArray);
        throw new IllegalArgumentException(s);
    }
}
