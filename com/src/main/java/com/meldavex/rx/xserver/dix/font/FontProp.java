/*
 * Holds one font property as either a string or an integer value, and a null stringValue marks an
 * integer property. isString and the two getters read whichever field the constructor filled. The
 * copy constructor turns any IFontProperty into a plain serializable value with value equality.
 */
package com.meldavex.rx.xserver.dix.font;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A font property as a font file defines it.
 */
public class FontProp implements IFontProperty, Serializable {
    @NotNull
    private final String name;
    @Nullable
    private final String stringValue;
    private final int intValue;

    public FontProp(@NotNull final String name, @NotNull final String value) {
        this.name = name;
        this.stringValue = value;
        this.intValue = 0;
    }

    /**
     * A copy of any font property, with its name and value.
     */
    public FontProp(@NotNull final IFontProperty property) {
        this.name = property.getName();
        // Exactly one field carries the value: a string property leaves intValue at 0 and an
        // integer property leaves stringValue null. This matches the other two constructors, so a
        // copy equals a FontProp built directly with the same name and value.
        this.stringValue = property.isString() ? property.getStringValue() : null;
        this.intValue = property.isString() ? 0 : property.getIntValue();
    }

    public FontProp(@NotNull final String name, final int value) {
        this.name = name;
        this.stringValue = null;
        this.intValue = value;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isString() {
        return stringValue != null;
    }

    public int getIntValue() {
        return intValue;
    }

    @Nullable
    public String getStringValue() {
        return stringValue;
    }

    /**
     * Compares names only, case-sensitively, so an integer property and a string property with the
     * same name match.
     */
    public boolean isSameName(@NotNull final IFontProperty other) {
        return name.equals(other.getName());
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final FontProp that = (FontProp) o;
        return intValue == that.intValue && name.equals(that.name)
                && (stringValue == null ? that.stringValue == null : stringValue.equals(that.stringValue));
    }

    @Override
    public int hashCode() {
        // Mixes name, string value and integer value, the same three fields equals compares, so
        // equal properties hash alike.
        return 31 * (31 * name.hashCode() + (stringValue == null ? 0 : stringValue.hashCode())) + intValue;
    }

    @Override
    public String toString() {
        return name + "=" + (stringValue != null ? stringValue : Integer.toString(intValue));
    }
}
