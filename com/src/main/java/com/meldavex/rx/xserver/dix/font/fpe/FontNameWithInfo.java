/*
 * Pairs a parsed font name with its font info, plus a flag marking the pair as an external alias,
 * for font listings that report info along with names. Equality and hashing cover all three
 * fields.
 */
package com.meldavex.rx.xserver.dix.font.fpe;

import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class FontNameWithInfo implements IHasFontName, Serializable {
    @NotNull
    private final FontName fontName;
    @NotNull
    private final FontInfo fontInfo;

    /**
     * Starts false and can only be switched on through setExternalAlias; nothing in this class
     * clears it.
     */
    private boolean isExternalAlias;

    public FontNameWithInfo(@NotNull final FontName fontName, @NotNull final FontInfo fontInfo) {
        this.fontName = fontName;
        this.fontInfo = fontInfo;

        isExternalAlias = false;
    }

    @Override
    @NotNull
    public final FontName getFontName() {return fontName;}

    @NotNull
    public final FontInfo getFontInfo() {return fontInfo;}

    public boolean isExternalAlias() {return isExternalAlias;}
    public void setExternalAlias() {
        isExternalAlias = true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FontNameWithInfo that = (FontNameWithInfo)o;

        // The alias flag is part of equality, so two entries with the same name and info but
        // different flags are unequal; hashCode mixes the same three fields to stay consistent
        // with this.
        return isExternalAlias == that.isExternalAlias
            && fontInfo.equals(that.fontInfo)
            && fontName.equals(that.fontName);

    }

    @Override
    public int hashCode() {
        int result = fontName.hashCode();
        result = 31 * result + fontInfo.hashCode();
        result = 31 * result + (isExternalAlias ? 1 : 0);
        return result;
    }
}
