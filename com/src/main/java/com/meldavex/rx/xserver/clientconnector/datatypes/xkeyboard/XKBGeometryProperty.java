/*
 * Holds one name and value pair of strings from a geometry. Each string is preceded by its own
 * 16-bit length, which the annotation uses to size it. Lengths and strings are kept side by side,
 * and all four take part in equality and hashing.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A named property of an XKB geometry.
 */
@DataTypeProtocol
public class XKBGeometryProperty implements Serializable {
    @CARD16 public final int nameLength;
    /**
     * The name's byte count comes from nameLength; nameLength 4 means four bytes of name follow.
     */
    @STRING8("that.nameLength") @NotNull public final String name;
    @CARD16 public final int valueLength;
    /**
     * value is sized by valueLength in the same way, independently of name.
     */
    @STRING8("that.valueLength") @NotNull public final String value;

    public XKBGeometryProperty(int nameLength, @NotNull String name, int valueLength, @NotNull String value) {
        this.nameLength = nameLength;
        this.name = name;
        this.valueLength = valueLength;
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        debugString(t, "property");
    }

    public void debugString(@NotNull ProtocolDebugBuilder t, String name) {
        t.description(name, toString());
    }

    @Override
    public String toString() {
        return "nameLength=" + nameLength + ", " + "name=" + name + ", " + "valueLength=" + valueLength + ", " + "value=" + value;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        XKBGeometryProperty that = (XKBGeometryProperty) o;

        // name and value are compared with String.equals, so case and every character count; a
        // null in either throws.
        return nameLength == that.nameLength
                && name.equals(that.name)
                && valueLength == that.valueLength
                && value.equals(that.value);
    }

    @Override
    public int hashCode() {
        // Folds length, string, length, string in declaration order with multiplier 31.
        int result = 0;
        result = 31 * result + nameLength;
        result = 31 * result + name.hashCode();
        result = 31 * result + valueLength;
        result = 31 * result + value.hashCode();
        return result;
    }
}
