/*
 * Holds a set of at most one enter/focus detail code, which GrabEnterFocusCode limits to 0. The
 * set becomes empty once that code is excluded. It inherits the button range 1 to 5 but reports
 * the ENTERFOCUS type, so it only overlaps other ENTERFOCUS sets.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnterFocusCode extends ButtonsBase implements Serializable {
    /**
     * Null means the set is empty; excludeCode sets it to null.
     */
    @Nullable
    protected GrabEnterFocusCode enterLeaveCode;

    public EnterFocusCode(int code) {
        this.enterLeaveCode = new GrabEnterFocusCode(code);
    }

    @Override
    public boolean isOverlaps(@NotNull IKeyButtonCodes other) {
        // Overridden because the inherited scan covers only 1 to 5 and would never reach code 0.
        return !isEmpty() && isSameTypeOfSet(other) && other.containsCode(enterLeaveCode.getCode());
    }

    @Override
    public boolean isMultiple() { return false; }

    @Override
    public int getSingleCode() {
        // Throws once excludeCode has emptied the set, so check isEmpty first.
        if (isEmpty())
            throw new IllegalStateException("Invalid call to getSingleCode()");
        return enterLeaveCode.getCode();
    }

    @Override
    public boolean isAny() { return false; }

    @Override
    public boolean isEmpty() { return enterLeaveCode == null; }

    @Override
    public boolean containsCode(int code) { return !isEmpty() && enterLeaveCode.getCode() == code; }

    @Override
    public void excludeCode(int code) {
        // Only excluding code 0 empties the set; any other code leaves it unchanged.
        if (containsCode(code))
            enterLeaveCode = null;
    }


    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public Type getType() {
        // Replaces the BUTTON type from ButtonsBase, so isSameTypeOfSet keeps these apart from
        // button sets, while isKeys still returns false.
        return Type.ENTERFOCUS;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnterFocusCode that = (EnterFocusCode) o;

        // Two empty instances are equal, and an empty one never equals a filled one.
        return enterLeaveCode != null ? enterLeaveCode.equals(that.enterLeaveCode) : that.enterLeaveCode == null;

    }

    @Override
    public int hashCode() {
        return enterLeaveCode != null ? enterLeaveCode.hashCode() : 0;
    }
}
