/*
 * Immutable CARD32 glyph identifier with value equality, the value itself as its hash code, and a
 * short text form.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGLYPH implements Serializable {
    /**
     * Stored in a signed int, so identifiers above 2147483647 appear negative; for example,
     * 0xFFFFFFFF prints as "glyph -1".
     */
    @CARD32 public final int value;

    public RawGLYPH(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        RawGLYPH that = (RawGLYPH) obj;

        return value == that.value;

    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    @NotNull
    public String toString() {
        String result = "glyph "+value;
        return result;
    }
}
