/*
 * Common view of a font property, so callers can read plain FontProp values and atom-carrying
 * SessionFontProperty wrappers the same way.
 */
package com.meldavex.rx.xserver.dix.font;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A font property: a name with either a string or an integer value.
 */
public interface IFontProperty {
    @NotNull
    String getName();

    /**
     * True means getStringValue holds the value; false means getIntValue does.
     */
    boolean isString();

    /**
     * @return the value of an integer property.
     */
    int getIntValue();

    /**
     * @return the value of a string property, or null for an integer property.
     */
    @Nullable
    String getStringValue();

    boolean isSameName(@NotNull IFontProperty other);
}
