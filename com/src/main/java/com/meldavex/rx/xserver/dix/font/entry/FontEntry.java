/*
 * Base for font catalogue entries, pairing a parsed font name with an optional source file.
 * equals, hashCode and the comparator all depend on the name and ignore the mutable file name.
 * Subclasses extend equals and hashCode by calling these first, and supply their own getFontInfo.
 * The default getFontInfo reports a bad name.
 */
package com.meldavex.rx.xserver.dix.font.entry;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.dix.font.FontResult;
import com.meldavex.rx.xserver.dix.font.ListFontsWithInfoResult;
import com.meldavex.rx.xserver.dix.font.xlfd.FontName;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// font entry data structure: a font name and the file it comes from
public abstract class FontEntry {

    @NotNull
    protected final FontName fontName;
    @Nullable
    @OmitFromEqualsAndHashCode
    protected String fileName;

    public FontEntry(@NotNull final FontName fontName, @Nullable final String fileName) {
        this.fontName = fontName;
        this.fileName = fileName;        
    }

    public final @NotNull FontName getFontName() {
        return fontName;
    }

    public ListFontsWithInfoResult getFontInfo() {
        // Only the result code is set, so callers get no name or metrics from this default.
        final ListFontsWithInfoResult result = new ListFontsWithInfoResult();
        result.result = FontResult.BadFontName;
        return result;
    }


    public @Nullable String getFileName() {
        return fileName;
    }

    public void setFileName(@Nullable String fileName) {
        this.fileName = fileName;
    }

    // comparison routine that sorts only by fontName
    @NotNull
    public static Comparator<FontEntry> getComparator() {
        // Ordering goes through nameCompare alone and ignores the subclass and file name. equals,
        // by contrast, also requires the same runtime class.
        return new Comparator<FontEntry>() {
            @Override
            public int compare(final @NotNull FontEntry o1, final FontEntry o2) {
                return o1.getFontName().nameCompare(o2.getFontName());
            }
        };
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact-class check means an alias entry and a bitmap entry with the same name are
        // never equal.
        if (o == null || getClass() != o.getClass()) return false;

        FontEntry fontEntry = (FontEntry) o;

        if (!fontName.equals(fontEntry.fontName)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return fontName.hashCode();
    }
}
