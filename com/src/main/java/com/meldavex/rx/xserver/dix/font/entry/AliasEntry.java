/*
 * Stands for a font name that points at another font name rather than at a file, so it hands a
 * null file name to the base class. Info queries get an alias result carrying the target name.
 * Equality and hashing combine the base name check with the target string.
 */
package com.meldavex.rx.xserver.dix.font.entry;

import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import org.jetbrains.annotations.NotNull;

// this font is an alias
public class AliasEntry extends FontEntry {
    @NotNull
    public final String resolved;

    public AliasEntry(final FontName name, @NotNull final String resolved) {
        super(name, null);

        this.resolved = resolved;
    }

    @NotNull
    public String getResolved() {
        return resolved;
    }

    @NotNull
    @Override
    public ListFontsWithInfoResult getFontInfo() {
        // No fontInfo is filled in. The result only reports the alias status, this entry's name
        // and the target name.
        final ListFontsWithInfoResult result = new ListFontsWithInfoResult();
        result.result = FontResult.FontNameAlias;
        result.name = fontName;
        result.resolved = resolved;
        return result;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AliasEntry that = (AliasEntry) o;

        // Two aliases with the same name but different targets are unequal, so a set can hold
        // both.
        if (!resolved.equals(that.resolved)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This is the usual 31-multiplier mix. For example, a base hash of 2 and a target hash of
        // 5 give 31*2+5 = 67, which stays consistent with equals.
        int result = super.hashCode();
        result = 31 * result + resolved.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AliasEntry: " + fontName + "->" + resolved;
    }
}
