/*
 * Immutable serializable value pairing a code with a flag that says whether it is a key code;
 * subclasses choose the flag and check the range. Equality needs the same concrete class, code and
 * flag. hashCode mixes the same two fields, so equal objects hash alike.
 */
package com.meldavex.rx.xserver.dix.grab.keybutton;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class KeyOrButtonCode implements Serializable {
    protected final boolean isKeyCode;
    protected final int code;

    protected KeyOrButtonCode(int pCode, boolean isK) {
        this.code = pCode;
        this.isKeyCode = isK;
    }

    public int getCode() { return code; }

    public boolean isKey() { return isKeyCode; }

    public boolean isButton() { return !isKey(); }

    private void writeObject(@NotNull ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Compares getClass, so a GrabButtonCode and a GrabEnterFocusCode with code 0 and the same
        // flag are still unequal.
        if (o == null || getClass() != o.getClass()) return false;

        KeyOrButtonCode that = (KeyOrButtonCode) o;

        return code == that.code && isKeyCode == that.isKeyCode;

    }

    @Override
    public int hashCode() {
        int result = (isKeyCode ? 1 : 0);
        result = 31 * result + code;
        return result;
    }

}
