/*
 * Mutable record that a font path element fills field by field through its public fields. Which of
 * resolved or fontInfo is meaningful depends on the result value.
 */
package com.meldavex.rx.xserver.dix.font;

import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a font path element reports about one font name for ListFontsWithInfo: the font's info,
 * or for an alias the name it resolves to. A new result says BadFontName until it is filled in.
 */
public class ListFontsWithInfoResult implements Serializable {
    @NotNull
    public FontResult result = FontResult.BadFontName;
    @Nullable
    public FontName name;
    /**
     * For FontNameAlias, the name the alias stands for.
     */
    @Nullable
    public String resolved;
    /**
     * For Successful, the font's info.
     */
    @Nullable
    public FontInfo fontInfo;

    @Override
    public String toString() {
        // Omits each null part, so a fresh result prints just BadFontName.
        return result + (name != null ? " " + name : "") + (resolved != null ? " -> " + resolved : "");
    }
}
